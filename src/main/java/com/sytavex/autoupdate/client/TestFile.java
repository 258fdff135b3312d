package com.sytavex.autoupdate.client;

import java.io.File;
import java.io.IOException;

public class TestFile {

	public static void main(String[] args) {
		String str = "d:/demo/zalmelor/com/demo.txt";
		// Splits at the first "/": "d:/" becomes the head and "demo/zalmelor/com/demo.txt" the body.
		int i = str.indexOf("/");
		String head = str.substring(0, i + 1);
		String body = str.substring(i + 1, str.length());
		String[] bodyArr = body.split("/");
		// create each missing directory along the path, then the file itself
		for (int y = 0; y < bodyArr.length; y++) {
			head += bodyArr[y];
			System.out.println(head);
			File file = new File(head);
			// Only the last element, "demo.txt", becomes a file. createNewFile leaves an existing
			// file untouched.
			if (!file.isFile() && !file.exists() && y != bodyArr.length - 1) {
				file.mkdir();
			} else if (y == bodyArr.length - 1) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			head += "/";
		}
	}
}

package com.sytavex.autoupdate.client;

public class AutoUpdateClient {

	/**
	 * The progress the update has reached, of 100; the bar counts up from here.
	 */
	private static int a = 5;

	public static int getA() {
		return a;
	}
}

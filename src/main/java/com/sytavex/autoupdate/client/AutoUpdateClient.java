package com.sytavex.autoupdate.client;

public class AutoUpdateClient {

	/**
	 * The progress the update has reached, of 100; the bar counts up from here.
	 */
	private static int progress = 5;

	public static int getProgress() {
		return progress;
	}
}

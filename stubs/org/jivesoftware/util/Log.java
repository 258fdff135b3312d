// Stand-in for the host XMPP server's log: errors go to standard error.
package org.jivesoftware.util;

public class Log {

	public static void error(String message, Throwable e) {
		System.err.println(message);
		e.printStackTrace();
	}

	public static void error(Throwable e) {
		e.printStackTrace();
	}
}

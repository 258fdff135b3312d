// Stand-in for the host XMPP server's settings: here every setting is a Java system property.
package org.jivesoftware.util;

public class JiveGlobals {

	/**
	 * The host moves a setting from its XML file into its database; system properties have
	 * nowhere to move to, so there is nothing to do.
	 */
	public static void migrateProperty(String name) {
	}

	public static String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}
}

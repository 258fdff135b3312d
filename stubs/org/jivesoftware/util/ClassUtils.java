// Stand-in for the host XMPP server's class of the same name.
package org.jivesoftware.util;

public class ClassUtils {

	public static Class forName(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
}

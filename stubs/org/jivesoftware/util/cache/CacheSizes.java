// Stand-in for the host XMPP server's class of the same name.
package org.jivesoftware.util.cache;

public class CacheSizes {

	/**
	 * An object header and two bytes a character; a null string takes nothing.
	 */
	public static int sizeOfString(String string) {
		if (string == null) {
			return 0;
		}
		return 4 + string.length() * 2;
	}
}

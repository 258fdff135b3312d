// Stand-in for the host XMPP server's cache: a map kept in this process.
package org.jivesoftware.util.cache;

import java.util.concurrent.ConcurrentHashMap;

public class Cache<K, V> extends ConcurrentHashMap<K, V> {

	private static final long serialVersionUID = 1L;
}

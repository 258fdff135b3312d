// Stand-in for the host XMPP server's cache factory: one cache per name.
package org.jivesoftware.util.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {

	private static Map<String, Cache> caches = new HashMap<String, Cache>();

	public static synchronized <K, V> Cache<K, V> createCache(String name) {
		Cache<K, V> cache = caches.get(name);
		if (cache == null) {
			cache = new Cache<K, V>();
			caches.put(name, cache);
		}
		return cache;
	}
}

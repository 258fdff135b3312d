// Stand-in for the host XMPP server's interface of the same name: an object that tells its size in a cache.
package org.jivesoftware.util.cache;

public interface Cacheable {

	int getCachedSize();
}

// Stand-in for the host XMPP server's session type: the plug-in only passes it along.
package org.jivesoftware.openfire.session;

public interface Session {
}

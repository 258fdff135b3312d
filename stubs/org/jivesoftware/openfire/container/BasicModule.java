// Stand-in for the host XMPP server's class of the same name: a named module that the server initializes.
package org.jivesoftware.openfire.container;

import org.jivesoftware.openfire.XMPPServer;

public class BasicModule {

	public BasicModule(String moduleName) {
	}

	public void initialize(XMPPServer server) {
	}
}

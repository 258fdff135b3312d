// Stand-in for the host XMPP server's class of the same name: the domain comes from the setting xmpp.domain.
package org.jivesoftware.openfire;

import org.jivesoftware.util.JiveGlobals;

public class XMPPServerInfo {

	public String getXMPPDomain() {
		return JiveGlobals.getProperty("xmpp.domain", "localhost");
	}
}

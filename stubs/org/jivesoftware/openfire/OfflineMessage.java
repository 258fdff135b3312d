// Stand-in for the host XMPP server's class of the same name: a message kept for a user who was offline.
package org.jivesoftware.openfire;

import org.xmpp.packet.Message;

public class OfflineMessage extends Message {
}

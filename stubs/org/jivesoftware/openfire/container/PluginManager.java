// Stand-in for the host XMPP server's plug-in manager: it only names the type that a plug-in is handed.
package org.jivesoftware.openfire.container;

public class PluginManager {
}

// Stand-in for the host XMPP server's class of the same name: the element name and namespace a handler serves.
package org.jivesoftware.openfire;

public class IQHandlerInfo {

	private String namespace;

	public IQHandlerInfo(String name, String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}
}

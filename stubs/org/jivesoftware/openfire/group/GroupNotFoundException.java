// Stand-in for the host XMPP server's exception of the same name.
package org.jivesoftware.openfire.group;

public class GroupNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public GroupNotFoundException(String message) {
		super(message);
	}
}

// Stand-in for the host XMPP server's exception of the same name.
package org.jivesoftware.openfire.user;

public class UserAlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1L;
}

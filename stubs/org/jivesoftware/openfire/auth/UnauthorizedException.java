// Stand-in for the host XMPP server's exception of the same name.
package org.jivesoftware.openfire.auth;

public class UnauthorizedException extends Exception {

	private static final long serialVersionUID = 1L;
}

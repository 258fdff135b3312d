// Stand-in for the host XMPP server's user manager: the users are the rows of the server's table ofuser.
package org.jivesoftware.openfire.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.util.Log;

public class UserManager {

	private static final String LOAD_USERNAMES = "SELECT username FROM ofuser ORDER BY username";
	private static UserManager instance = new UserManager();

	public static UserManager getInstance() {
		return instance;
	}

	public Collection<String> getUsernames() {
		List<String> usernames = new ArrayList<String>();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(LOAD_USERNAMES);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				usernames.add(rs.getString(1));
			}
		} catch (Exception e) {
			Log.error(e);
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return usernames;
	}
}

// Stand-in for the host XMPP server's group: of it the plug-in only asks a user's name, read from the table ofuser.
package org.jivesoftware.openfire.group;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.util.Log;
import org.xmpp.packet.JID;

public class Group {

	private static final String LOAD_NAME = "SELECT name FROM ofuser WHERE username=?";

	public static String queryNameByJid(String bareJid) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String name = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(LOAD_NAME);
			pstmt.setString(1, new JID(bareJid).getNode());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				name = rs.getString(1);
			}
		} catch (Exception e) {
			Log.error(e);
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return name;
	}
}

/*
 * Looks up the account name and password stored for a user login id in the
 * ofcentertoenterpriseaccount table through Openfire's database connection manager, and returns
 * them as an AccountData, or null when no row matches.
 */
package org.zalmelor.openfire.enterprise.chat.xmpp.account;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jivesoftware.database.DbConnectionManager;

public class DefaultEnterpriseAccountProvider {


	private static final String LOAD_ACCOUNT = "select account,pwd from ofcentertoenterpriseaccount where user_login_id=?";
	
	

	public AccountData getAccount(String user_login_id) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		AccountData account = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(LOAD_ACCOUNT);
			pstmt.setString(1, user_login_id);
			rs = pstmt.executeQuery();
			// Only the first matching row is read; errors are printed rather than thrown, so a
			// caller usually sees null for both a missing row and a failed query.
			if (rs.next()) {
				account = new AccountData();
				account.setUserName(rs.getString(1));
				account.setPwd(rs.getString(2));
			}

			
		} catch (Exception e) {
			System.out.println("load enterprise account err");
			e.printStackTrace();
		} finally {
			// Closes the result set, statement and connection on every path, including after an
			// exception.
			DbConnectionManager.closeConnection(rs,pstmt, con);
		}
		return account;
	}

	

}

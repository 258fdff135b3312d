/*
 * Static JDBC helpers for two tables: per-user message text in ofonlineservicemessage, and the
 * link from a service login id to a party id in ofonlineserver. Each method borrows a connection
 * from DbConnectionManager, runs one prepared statement, and closes the result set, statement and
 * connection in finally. Failures are printed and returned as null or false rather than thrown.
 * insertMessage calls getChatData first and either inserts a row or appends to the stored text.
 * addServer calls loadPartyId first and writes nothing when no party id is found.
 */
package org.zalmelor.onlineService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jivesoftware.database.DbConnectionManager;

public class OnlineServiceDataBaseOP {
	private static final String INSERT_Message = "INSERT INTO ofonlineservicemessage (username, message) VALUES (?,?) ";

	/**
	 * Selects two columns; getChatData reads only the second one, the message text.
	 */
	private static final String LOAD_message = "select username,message from ofonlineservicemessage where username=? ";

	private static final String UPDATE_Message = "update ofonlineservicemessage set message=?  where username=? ";

	/**
	 * Clears the text but keeps the row. While the row reads back with a non-null message, a later
	 * insertMessage takes the update branch and appends to it.
	 */
	private static final String delete_messae = "update ofonlineservicemessage set message=''  where username=? ";

	/**
	 * Looks up the party ids registered for the login id in ofonlineserver, then returns
	 * first_name from the matching person rows.
	 */
	private static final String load_server_name = "select first_name from person where party_id in (select partyid from ofonlineserver where username=? )";

	private static final String add_server = "insert into ofonLineserver (username,partyid) values(?,?)";

	private static final String load_party_id = "select party_id from user_login where user_login_id=?";

	// 读取服务工号对应名字
	public static String loadServerName(String serverId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String serverName = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(load_server_name);
			pstmt.setString(1, serverId);

			rs = pstmt.executeQuery();

			// Only the first row is used; if several persons match, the result is whichever row
			// the database returns first.
			if (rs.next()) {
				serverName = rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return serverName;
	}

	// 根据工号获取partyid
	public static String loadPartyId(String serverId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String partyId = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(load_party_id);
			pstmt.setString(1, serverId);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				partyId = rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return partyId;
	}

	/**
	 * 增加在线服务人员的工号
	 */
	public static boolean addServer(String serverId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			// The party id lookup runs on its own connection before this method takes one.
			String partyId = loadPartyId(serverId);
			con = DbConnectionManager.getConnection();
			// An unknown login id gives false and inserts nothing.
			if (partyId == null) {
				return flag;
			}
			pstmt = con.prepareStatement(add_server);
			pstmt.setString(1, serverId);
			pstmt.setString(2, partyId);
			int result = pstmt.executeUpdate();
			if (result > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return flag;
	}

	// 插入消息
	public static synchronized boolean insertMessage(String serverName, String xmlMessage) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			String strMessage = getChatData(serverName);
			con = DbConnectionManager.getConnection();
			// 查询记录为空，第一次插入数据
			if (strMessage == null) {
				pstmt = con.prepareStatement(INSERT_Message);
				pstmt.setString(1, serverName);
				pstmt.setString(2, xmlMessage);
			} else {
				// All history is kept in one column: stored "<a/>" plus new "<b/>" is written back
				// as "<a/><b/>".
				StringBuffer str = new StringBuffer(strMessage).append(
						xmlMessage);
				pstmt = con.prepareStatement(UPDATE_Message);
				pstmt.setString(1, str.toString());
				pstmt.setString(2, serverName);
			}
			int result = pstmt.executeUpdate();
			if (result > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return flag;
	}

	// 读取消息
	public static String getChatData(String servername) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String message = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(LOAD_message);
			pstmt.setString(1, servername);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Stays null when the user has no row, which insertMessage takes as the first
				// message.
				message = rs.getString(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return message;
	}

	/*
	 * 删除该开服的聊天记录 serverName： 服务工号
	 */
	public static boolean deleteChatMessage(String serverName) {
		boolean flag = false;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(delete_messae);
			pstmt.setString(1, serverName);
			// True when a row matched, even if its message was already empty.
			int result = pstmt.executeUpdate();
			if (result > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return flag;
	}
}

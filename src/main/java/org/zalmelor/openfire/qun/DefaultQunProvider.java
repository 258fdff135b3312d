/*
 * Stores quns and their members in two tables, writing through its own update helper and reading
 * through DbRows.query. Members are keyed by key(), a local user's node or a remote user's full
 * JID, so lookups by member must pass that same key. No SQLException leaves the public methods:
 * failed writes are logged, and only createQun (duplicate name) and setDescription (no row
 * changed) raise group exceptions. Loading one qun takes three queries: description,
 * administrators, other members.
 */
package org.zalmelor.openfire.qun;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupAlreadyExistsException;
import org.jivesoftware.openfire.group.GroupNotFoundException;
import org.jivesoftware.util.Log;
import org.xmpp.packet.JID;

import static org.zalmelor.openfire.util.DbRows.query;

/**
 * 群数据的默认实现:群表 ofqun,群成员表 ofqunuser.
 * 成员以本地用户的用户名,或外域用户的完整 jid 为键.
 */
public class DefaultQunProvider implements IQunProvider {

	private static final String INSERT_QUN = "insert into ofqun (qunname,description) values (?,?)";
	private static final String DELETE_QUN = "delete from ofqun where qunname=?";
	private static final String DELETE_QUN_USERS = "delete from ofqunuser where qunname=?";
	private static final String UPDATE_DESCRIPTION = "update ofqun set description=? where qunname=?";
	private static final String LOAD_QUN = "select description from ofqun where qunname=?";
	private static final String LOAD_QUN_NAMES = "select qunname from ofqun order by qunname";
	private static final String LOAD_QUN_NAMES_BY_USER = "select qunname from ofqunuser where username=? order by qunname";
	private static final String LOAD_USERS = "select username from ofqunuser where qunname=?";
	private static final String LOAD_USERS_WITH_NAME = "select q.username,u.name from ofqunuser q left join ofuser u on u.username=q.username where q.qunname=? and q.administrator=?";
	private static final String INSERT_USER = "insert into ofqunuser (qunname,username,administrator) values (?,?,?)";
	private static final String UPDATE_USER = "update ofqunuser set administrator=? where qunname=? and username=?";
	private static final String DELETE_USER = "delete from ofqunuser where qunname=? and username=?";

	@Override
	public Qun createQun(String name, String description, JID user) throws GroupAlreadyExistsException {
		try {
			update(INSERT_QUN, name, description);
		}
		catch (SQLException e) {
			// 23505 is the SQLSTATE of a unique-constraint violation, read here as a qun name
			// already taken; any other error is only logged and the creator is still added.
			if ("23505".equals(e.getSQLState())) {
				throw new GroupAlreadyExistsException();
			}
			Log.error(e);
		}
		// The creator joins as administrator, and the returned Qun holds just that one
		// administrator, key -> name.
		addMember(name, user, true);
		Map<String, String> administrators = new HashMap<String, String>();
		administrators.put(key(user), getUserName(user));
		return new Qun(name, description, administrators);
	}

	@Override
	public void deleteQun(String name) {
		try {
			// Members go first, then the qun row; if the first delete fails, the second is
			// skipped.
			update(DELETE_QUN_USERS, name);
			update(DELETE_QUN, name);
		}
		catch (SQLException e) {
			Log.error(e);
		}
	}

	@Override
	public void setDescription(String name, String description) throws GroupNotFoundException {
		int rows = 0;
		try {
			rows = update(UPDATE_DESCRIPTION, description, name);
		}
		catch (SQLException e) {
			Log.error(e);
		}
		// Zero rows means no qun of that name, and a failed update also leaves rows at zero, so
		// both throw GroupNotFoundException.
		if (rows == 0) {
			throw new GroupNotFoundException(name);
		}
	}

	@Override
	public Qun getQun(String name) throws GroupNotFoundException {
		List<String[]> rows = query(LOAD_QUN, name);
		if (rows.isEmpty()) {
			throw new GroupNotFoundException(name);
		}
		return new Qun(name, rows.get(0)[0], getUser(name, false), getUser(name, true));
	}

	@Override
	public Collection<Qun> getGroupByUser(String jid) {
		// The string is compared with stored member keys, so a local user is found by node, e.g.
		// "bob", not by "bob@localhost".
		return loadQuns(query(LOAD_QUN_NAMES_BY_USER, jid)).values();
	}

	@Override
	public Map<String, Qun> getAllGroup() {
		return loadQuns(query(LOAD_QUN_NAMES));
	}

	@Override
	public Collection<String> getUserByQun(String name) {
		List<String> users = new ArrayList<String>();
		for (String[] row : query(LOAD_USERS, name)) {
			users.add(row[0]);
		}
		return users;
	}

	@Override
	public void addMember(String qunName, JID member, boolean administrator) {
		try {
			update(INSERT_USER, qunName, key(member), administrator);
		}
		catch (SQLException e) {
			Log.error(e);
		}
	}

	@Override
	public void updateMember(String qunName, JID member, boolean administrator) {
		try {
			update(UPDATE_USER, administrator, qunName, key(member));
		}
		catch (SQLException e) {
			Log.error(e);
		}
	}

	@Override
	public void deleteMember(String qunName, JID user) {
		try {
			update(DELETE_USER, qunName, key(user));
		}
		catch (SQLException e) {
			Log.error(e);
		}
	}

	@Override
	public String getUserName(JID user) {
		return Group.queryNameByJid(user.toBareJID());
	}

	/**
	 * 群的管理员或普通成员:键 -> 姓名
	 */
	@Override
	public Map<String, String> getUser(String qunName, boolean isAdmin) {
		Map<String, String> users = new HashMap<String, String>();
		for (String[] row : query(LOAD_USERS_WITH_NAME, qunName, isAdmin)) {
			// The left join keeps members without an ofuser row, such as remote JIDs, with a null
			// name.
			users.put(row[0], row[1]);
		}
		return users;
	}

	private String key(JID user) {
		// Example: alice@localhost/pc on this server gives "alice"; mallory@elsewhere/pc gives
		// "mallory@elsewhere/pc", resource included.
		return XMPPServer.getInstance().isLocal(user) ? user.getNode() : user.toString();
	}

	private Map<String, Qun> loadQuns(List<String[]> names) {
		// A HashMap, so the name order of the query is not kept; a qun gone between the two
		// queries is logged and skipped.
		Map<String, Qun> quns = new HashMap<String, Qun>();
		for (String[] row : names) {
			try {
				quns.put(row[0], getQun(row[0]));
			}
			catch (GroupNotFoundException e) {
				Log.error(e);
			}
		}
		return quns;
	}

	private int update(String sql, Object... params) throws SQLException {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters start at 1; each value is bound by its Java type, so the
				// administrator flag goes in as a Boolean.
				pstmt.setObject(i + 1, params[i]);
			}
			// Returns the affected row count; SQL errors reach the caller after the finally block
			// closes statement and connection.
			return pstmt.executeUpdate();
		}
		finally {
			DbConnectionManager.closeConnection(null, pstmt, con);
		}
	}
}

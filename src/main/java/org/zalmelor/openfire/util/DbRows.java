/*
 * Runs a parameterized query and hands back every row as an array of column texts, closing result
 * set, statement and connection in all cases.
 */
package org.zalmelor.openfire.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.util.Log;

/**
 * 查询结果:每行一个字符串数组
 */
public class DbRows {

	/**
	 * The rows that the query finds, every column read as text; none when it fails.
	 */
	public static List<String[]> query(String sql, Object... params) {
		List<String[]> rows = new ArrayList<String[]>();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 1, params[i]);
			}
			rs = pstmt.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] row = new String[columns];
				for (int i = 0; i < columns; i++) {
					// getString turns each column into text; SQL NULL stays null in the array.
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
		}
		catch (Exception e) {
			// Any error is logged, not thrown; rows read before it stay in the list, so a failure
			// mid-read returns a partial list.
			Log.error(e);
		}
		finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return rows;
	}
}

package org.zalmelor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.jivesoftware.database.DbConnectionManager;

/**
 * The test database: emptied and loaded with both schema scripts, then read.
 */
public class TestDatabase {

	/**
	 * Empties the database, loads both schema scripts, then the given test data scripts.
	 */
	public static void reset(String... dataScripts) throws Exception {
		try (Connection con = DbConnectionManager.getConnection(); Statement stmt = con.createStatement()) {
			stmt.execute("drop schema public cascade; create schema public");
			stmt.execute(read("stubs/schema.sql"));
			stmt.execute(read("src/main/resources/schema.sql"));
			for (String script : dataScripts) {
				stmt.execute(read("src/test/resources/" + script));
			}
		}
	}

	/**
	 * The first column of the first row, or null when there is none.
	 */
	public static String value(String sql, String... params) throws Exception {
		try (Connection con = DbConnectionManager.getConnection(); PreparedStatement pstmt = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				pstmt.setString(i + 1, params[i]);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}

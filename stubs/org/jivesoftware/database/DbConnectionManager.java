// Stand-in for the host XMPP server's connection manager: plain JDBC connections to the database that the
// settings database.url, database.username and database.password name.
package org.jivesoftware.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.Log;

public class DbConnectionManager {

	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(
				JiveGlobals.getProperty("database.url", "jdbc:postgresql://localhost:5432/imchat"),
				JiveGlobals.getProperty("database.username", "postgres"),
				JiveGlobals.getProperty("database.password", ""));
	}

	public static void closeConnection(ResultSet rs, Statement stmt, Connection con) {
		for (AutoCloseable closeable : new AutoCloseable[] { rs, stmt, con }) {
			try {
				if (closeable != null) {
					closeable.close();
				}
			} catch (Exception e) {
				Log.error(e);
			}
		}
	}
}

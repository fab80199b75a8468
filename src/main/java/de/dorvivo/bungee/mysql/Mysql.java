package de.dorvivo.bungee.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The one connection to the MySQL server. The settings are read from MySQL.yml before connect.
 */
public class Mysql {

	public static String host;
	public static String port;
	public static String database;
	public static String usrname;
	public static String passwd;

	private static Connection con;

	/**
	 * When the server can't be reached, the error is printed and the connection stays down.
	 */
	public static void connect() {
		try {
			// On failure con keeps its old value, null on a first start, so statement() throws
			// afterwards and connected() stays false.
			con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, usrname, passwd);
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void disconnect() {
		if(connected()) {
			try {
				con.close();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean connected() {
		try {
			return con != null && !con.isClosed();
		}catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Runs one statement; an error is printed here, since the callers have no try.
	 */
	public static void update(String qry) {
		// The Statement is closed even when executeUpdate fails. The no-connection SQLException
		// from statement() also lands in the catch and is only printed.
		try (Statement st = statement()) {
			st.executeUpdate(qry);
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed query, or one with no connection, reaches the caller as an SQLException.
	 */
	public static ResultSet query(String qry) throws SQLException {
		// Unlike update, the Statement is left open, because closing it would close the returned
		// ResultSet.
		return statement().executeQuery(qry);
	}

	private static Statement statement() throws SQLException {
		if(con == null) {
			throw new SQLException("No connection to the MySQL server");
		}
		return con.createStatement();
	}
}

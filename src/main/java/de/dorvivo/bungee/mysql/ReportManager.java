/*
 * Keeps one Reports row per reported player's UUID, whose Reporter and Cause columns hold
 * comma-terminated lists that grow side by side. addReport inserts an empty row through
 * createPlayer when none exists and then calls itself again to append. getReporters and getCauses
 * read a column back whole, and getReporter and getCauseAmount split that text on commas. Every
 * value goes through escape before it is joined into SQL. The readers return a single space when
 * the database is disconnected, the row is missing or the query fails.
 */
package de.dorvivo.bungee.mysql;

import de.dorvivo.bungee.report.utils.ReportCause;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ReportManager {

	/**
	 * True only when a row exists and its UUID column is non-null; an SQLException is printed and
	 * counts as false.
	 */
	public static boolean hasReport(String uuid) {
		try {
			ResultSet rs = Mysql.query("SELECT * FROM Reports WHERE UUID= '" +escape(uuid) +"'");
			if(rs.next()) {
				if(rs.getString("UUID") != null) {
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	public void createPlayer(String uuid) {
		if(!hasReport(uuid)) {
			Mysql.update("INSERT INTO Reports(UUID, Reporter, Cause) VALUES ('"+escape(uuid) +"', '','');");
		}
	}
	
	private static String escape(String value) {
		if(value == null) {
			return "";
		}
		// Backslashes are doubled before quotes are, so the quote step adds nothing the backslash
		// step would double again; O'Neil becomes O''Neil.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public void addReport(String uuid, String nameFromReporter, String rcause) {
		if(Mysql.connected()) {
			if(hasReport(uuid)) {
				// The comma is added before escaping, so reports by Alex for HACKING and then Sam
				// for SPAM leave Reporter "Alex,Sam," and Cause "HACKING,SPAM,".
				Mysql.update("UPDATE Reports SET Reporter= CONCAT(Reporter, '" +escape(nameFromReporter + ",") +"') WHERE UUID= '"+escape(uuid) +"';");
				Mysql.update("UPDATE Reports SET Cause= CONCAT(Cause, '" +escape(rcause + ",") +"') WHERE UUID= '"+escape(uuid) +"';");
			}else {
				createPlayer(uuid);
				// Runs again now that createPlayer has inserted the row, so this call takes the
				// update branch.
				addReport(uuid, nameFromReporter, rcause);
			}
		}
	}
	
	public String getReporters(String uuid) {
		if(Mysql.connected()) {
			if(hasReport(uuid)) {
				try {
					ResultSet rs = Mysql.query("SELECT * FROM Reports WHERE UUID= '" +escape(uuid) +"'");
					// the row is known to exist; a missing row fails in getString and ends in the catch
					rs.next();
					return rs.getString("Reporter");
				}catch (SQLException e) {
					e.printStackTrace();
					return " ";
				}
			}else {
				return " ";
			}			
		}else {
			return " ";
		}
	}
	
	public String getCauses(String uuid) {
		if(Mysql.connected()) {
			if(hasReport(uuid)) {
				try {
					ResultSet rs = Mysql.query("SELECT * FROM Reports WHERE UUID= '" +escape(uuid) +"'");
					// the row is known to exist; a missing row fails in getString and ends in the catch
					rs.next();
					return rs.getString("Cause");
				}catch (SQLException e) {
					e.printStackTrace();
					return " ";
				}
			}else {
				return " ";
			}			
		}else {
			return " ";
		}
	}
	
	/**
	 * The reporter at place, counted from 1; past the end of the list, a single space.
	 */
	public String getReporter(String uuid, int place) {
		// split drops trailing empty entries, so "Alex,Sam," gives two reporters; a fresh row's ''
		// gives one empty entry, so place 1 returns "".
		String[] reporters = getReporters(uuid).split(",");
		if(reporters.length >= place) {
			return reporters[place - 1];
		}else {
			return " ";
		}
	}
	
	public int getCauseAmount(String uuid, ReportCause cause) {
		int count = 0;
		// Compares each entry case-insensitively with the enum name; with "HACKING,SPAM,HACKING,"
		// and HACKING the count is 2, and a missing row (" ") gives 0.
		for(String str : getCauses(uuid).split(",")) {
			if(cause.name().equalsIgnoreCase(str)) {
				count++;
			}
		}
		return count;
	}
}

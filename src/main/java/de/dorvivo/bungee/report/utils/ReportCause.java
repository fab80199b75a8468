/*
 * The three causes; their names are what getCauseAmount matches in stored cause lists.
 */
package de.dorvivo.bungee.report.utils;

public enum ReportCause {
	
	HACKING, SPAM, BELEIDIGUNG;
	
}

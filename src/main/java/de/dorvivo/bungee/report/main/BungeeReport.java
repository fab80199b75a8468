/*
 * Plugin entry point. onEnable publishes the instance in the static main that the commands read,
 * creates the shared ReportManager, registers both commands and then loads the database. mysqlload
 * writes a default MySQL.yml if none exists, copies its values into Mysql's static fields,
 * connects and creates the Reports table. onDisable closes the connection.
 */
package de.dorvivo.bungee.report.main;

import de.dorvivo.bungee.mysql.Mysql;
import de.dorvivo.bungee.mysql.ReportManager;
import de.dorvivo.bungee.report.cmd.CMD_Report;
import de.dorvivo.bungee.report.cmd.CMD_ReportInfo;
import de.dorvivo.bungee.report.utils.ReportCause;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BungeeReport extends Plugin {

	public static BungeeReport main;

	public String pr = "§7[§4Report§7] §c";

	public ReportCause cause;
	
	public ReportManager rm;

	@Override
	public void onEnable() {
		// Must come first, because createMySQLFile and readMySQLData reach the data folder through
		// main.
		main = this;

		rm = new ReportManager();

		this.cause = ReportCause.BELEIDIGUNG;

		ProxyServer.getInstance().getPluginManager().registerCommand(this, new CMD_Report());
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new CMD_ReportInfo());

		mysqlload();
	}

	@Override
	public void onDisable() {
		Mysql.disconnect();
	}

	/**
	 * Accepts the three enum names in any case; "spam" passes and /report then stores it as SPAM.
	 */
	public boolean isCause(String str) {
		if (str.equalsIgnoreCase("Hacking") || str.equalsIgnoreCase("Beleidigung") || str.equalsIgnoreCase("Spam")) {
			return true;
		} else {
			return false;
		}
	}

	public UUID getOfflineUUID(String name) {
		// A name-based (MD5, version 3) UUID from "OfflinePlayer:" plus the name, so the same name
		// always yields the same UUID whether or not the player is online.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	private void mysqlload() {
		createMySQLFile();
		// Reads only after the file exists, so on first start it picks up the defaults just
		// written.
		readMySQLData();

		if (!Mysql.connected()) {
			Mysql.connect();
		}

		if (Mysql.connected()) {
			// Reporter and Cause are TEXT so the appended lists can keep growing; IF NOT EXISTS
			// makes restarts harmless.
			Mysql.update("CREATE TABLE IF NOT EXISTS Reports (UUID VARCHAR(100), Reporter TEXT, Cause TEXT)");
		} else {
			System.out.println("[ReportSystem] Es konnte keine Verbindung aufgebaut werden!");
		}
	}

	private void createMySQLFile() {
		if (!main.getDataFolder().exists()) {
			main.getDataFolder().mkdir();
		}
		File file = new File(main.getDataFolder().getPath(), "MySQL.yml");
		try {
			if (!file.exists()) {
				file.createNewFile();
				// Loads the newly created empty file, then fills in defaults and saves them once;
				// an existing file is left untouched.
				Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				cfg.set("host", "localhost");
				cfg.set("port", "3306");
				cfg.set("database", "Reports");
				cfg.set("username", "root");
				cfg.set("password", "daspassworthalt");
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readMySQLData() {
		File file = new File(main.getDataFolder().getPath(), "MySQL.yml");
		try {
			Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
			Mysql.host = cfg.getString("host");
			Mysql.port = cfg.getString("port");
			Mysql.database = cfg.getString("database");
			Mysql.usrname = cfg.getString("username");
			Mysql.passwd = cfg.getString("password");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

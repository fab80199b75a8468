/*
 * Runs the commands and the report store against a live MySQL database named reports_test. The
 * @BeforeAll method starts a single proxy, and every test shares that proxy, its Reports table and
 * every player joined so far, so names are not reused across tests. Each test types lines through
 * Host and compares the exact printed text, or reads the table over the test's own JDBC
 * connection. Only the disable test carries an @Order value, so the OrderAnnotation orderer runs
 * it after all the unannotated tests, once the proxy is no longer needed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The commands and the report store, through the built jar as the stand-in proxy loads it, on the test database. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BungeeReportTest {

	/**
	 * Every plug-in reply begins with this prefix; the § pairs are Minecraft colour codes.
	 */
	private static final String PR = "§7[§4Report§7] §c";

	private static Connection db;

	@BeforeAll
	static void enable(@TempDir Path folder) throws Exception {
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/reports_test", "report", "report");
		// With the table dropped, rows() can only succeed if the plug-in's enable step creates the
		// table again.
		db.createStatement().execute("DROP TABLE IF EXISTS Reports");
		Host.start(folder, Host.TEST_DATABASE);
	}

	@Test
	void enableCreatesTheTableAndRegistersTheCommands() throws Exception {
		assertEquals(0, rows("Sam"));
		// The console is refused for /report but may use /reportinfo.
		assertEquals("[CONSOLE] §cNur Spieler können diesen Befehl verwenden\n", Host.type("console /report Sam spam"));
		assertEquals("[CONSOLE] " + PR + "§eDieser Spieler wurde noch nicht gemeldet\n", Host.type("console /reportinfo Sam"));
	}

	@Test
	void reportIsStoredAndToldToReporterTargetAndModerators() throws Exception {
		// Guest holds no permission and gets no line, while Mod holds alpha.mod and does. The
		// lowercase "ben" still finds Ben, and the cause comes back upper-cased.
		String printed = Host.type("join Alex", "join Ben", "join Mod alpha.mod", "join Guest", "Alex /report ben Spam");
		assertEquals("[Alex] " + PR + "§aDu hast den Spieler §eBen §aerfolgreich reportet\n§7[§eSPAM§7]\n"
				+ "[Ben] " + PR + "Du wurdest wegen §4SPAM §creportet\n"
				+ "[Mod] " + PR + "§eDer Spieler §4Ben §ewurde von §6Alex §ewegen §cSPAM §ereportet\n", printed);
		ResultSet row = db.createStatement().executeQuery("SELECT Reporter, Cause FROM Reports WHERE UUID = '" + uuid("Ben") + "'");
		assertTrue(row.next());
		// Each column holds a comma-terminated list with one entry per report.
		assertEquals("Alex,", row.getString("Reporter"));
		assertEquals("SPAM,", row.getString("Cause"));
	}

	@Test
	void reportInfoCountsEachCause() throws Exception {
		// Causes match without regard to case, so "hacking" and "HACKING" give Hacking 2. Staff
		// needs alpha.team to use /reportinfo.
		Host.type("join Cleo", "join Dan", "join Eve", "Cleo /report Eve hacking", "Dan /report Eve HACKING", "Cleo /report Eve Beleidigung", "join Staff alpha.team");
		assertEquals("[Staff] §7Spieler: §eEve\n[Staff]  \n[Staff] §7Hacking: §e2\n[Staff] §7Spam: §e0\n[Staff] §7Beleidigung: §e1\n", Host.type("Staff /reportinfo Eve"));
	}

	@Test
	void commandsRefuse() throws Exception {
		Host.type("join Finn", "join Gil");
		String causes = "[Finn] §cGründe: <Hacking|Spam|Beleidigung>\n";
		// A missing cause prints the usage line and the cause list, an unknown cause prints only
		// the list, and an offline target prints nothing and stores nothing.
		assertEquals("[Finn] " + PR + "Benutze: /report <Name> <Grund>\n" + causes, Host.type("Finn /report Gil"));
		assertEquals(causes, Host.type("Finn /report Gil Fliegen"));
		assertEquals("", Host.type("Finn /report Offline Spam"));
		assertEquals(0, rows("Gil") + rows("Offline"));
		assertEquals("[Finn] §cDu darfst diesen Befehl nicht verwenden\n", Host.type("Finn /reportinfo Gil"));
		assertEquals("", Host.type("console /reportinfo"));
	}

	/** The report store that other plug-ins reach as BungeeReport.main.rm. */
	@Test
	void reportStoreGivesEachReporterAndCause() throws Exception {
		String hal = uuid("Hal");
		store("addReport", hal, "Ivy", "SPAM");
		store("addReport", hal, "Jon", "HACKING");
		assertEquals("Ivy", store("getReporter", hal, 1));
		assertEquals("Jon", store("getReporter", hal, 2));
		// Reporter indexes start at 1, and an index past the last one gives a single space.
		assertEquals(" ", store("getReporter", hal, 3));
		for(int i = 0; i < 20; i++) {
			store("addReport", hal, "Kim" + i, "SPAM");
		}
		// 2 reports plus 20 make 22, so index 22 is the last one added, Kim19.
		assertEquals("Kim19", store("getReporter", hal, 22));
		// The enum is loaded through the plug-in's class loader, because that is the type
		// getCauseAmount takes.
		Class<?> cause = Host.proxy.getPluginManager().getPlugin("BungeeReport").getClass().getClassLoader().loadClass("de.dorvivo.bungee.report.utils.ReportCause");
		// One SPAM from Ivy and twenty from Kim0 to Kim19 make 21.
		assertEquals(21, store("getCauseAmount", hal, cause.getField("SPAM").get(null)));
		assertEquals(0, store("getCauseAmount", hal, cause.getField("BELEIDIGUNG").get(null)));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void disableClosesTheConnection() throws Exception {
		assertEquals(1, connections());
		Host.proxy.stop();
		// The server may list a closed connection for a short while, so the check polls up to 50
		// times, 100 ms apart, about 5 seconds in all.
		for(int i = 0; i < 50 && connections() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, connections());
	}

	/** The plug-in's connections to the test database. */
	private static int connections() throws Exception {
		// The plug-in and the test both log in as report, so the test's own connection is left out
		// of the count.
		ResultSet count = db.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'report' AND ID <> CONNECTION_ID()");
		count.next();
		return count.getInt(1);
	}

	private static int rows(String name) throws Exception {
		ResultSet count = db.createStatement().executeQuery("SELECT COUNT(*) FROM Reports WHERE UUID = '" + uuid(name) + "'");
		count.next();
		return count.getInt(1);
	}

	/** The key that both commands build from a name. */
	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** Calls a method of the plug-in's BungeeReport.main.rm by name. */
	private static Object store(String name, Object... args) throws Exception {
		Object main = Host.proxy.getPluginManager().getPlugin("BungeeReport").getClass().getField("main").get(null);
		Object rm = main.getClass().getField("rm").get(main);
		// The first public method with that name is used, with no choice among overloads.
		for(Method method : rm.getClass().getMethods()) {
			if(method.getName().equals(name)) {
				return method.invoke(rm, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}

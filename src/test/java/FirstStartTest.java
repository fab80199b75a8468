/*
 * Starts the plug-in with no MySQL.yml and checks three things: it prints that no connection could
 * be made, it writes its default settings, and it still answers /reportinfo.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A first start with no MySQL.yml, where no database is reachable with the defaults. */
class FirstStartTest {

	@Test
	void writesTheDefaultsAndStoresNothingWithoutAConnection(@TempDir Path folder) throws Exception {
		assertTrue(Host.start(folder, null).contains("[ReportSystem] Es konnte keine Verbindung aufgebaut werden!\n"));
		String settings = new String(Files.readAllBytes(folder.resolve("plugins/BungeeReport/MySQL.yml")), StandardCharsets.UTF_8);
		assertEquals("host: localhost\nport: '3306'\ndatabase: Reports\nusername: root\npassword: daspassworthalt\n", settings);

		String printed = Host.type("join Alex", "join Sam", "Alex /report Sam spam", "console /reportinfo Sam");
		// Only the end is checked: without a connection the report is not stored, so /reportinfo
		// finds none.
		assertTrue(printed.endsWith("[CONSOLE] §7[§4Report§7] §c§eDieser Spieler wurde noch nicht gemeldet\n"), printed);
	}
}

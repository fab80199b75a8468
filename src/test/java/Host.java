import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Starts the stand-in proxy on a fresh plugins folder holding the built jar, and records what it prints. */
class Host {

	static final String TEST_DATABASE = "host: localhost\nport: '3306'\ndatabase: reports_test\nusername: report\npassword: report\n";

	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static StandInProxy proxy;

	/** With settings null, the plug-in starts with no MySQL.yml. Returns what the start printed. */
	static String start(Path folder, String settings) throws IOException {
		Path plugins = Files.createDirectories(folder.resolve("plugins"));
		// The copy fails if the jar is already there, so each start needs a fresh folder.
		Files.copy(Paths.get("target/BungeeReport.jar"), plugins.resolve("BungeeReport.jar"));
		if(settings != null) {
			Files.write(Files.createDirectories(plugins.resolve("BungeeReport")).resolve("MySQL.yml"), settings.getBytes(StandardCharsets.UTF_8));
		}
		// Output is captured before the proxy starts, so enable messages are included. Since
		// printed is not reset here, earlier output in the same JVM is returned too.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		proxy = new StandInProxy(plugins.toFile());
		return printed.toString("UTF-8");
	}

	/** Types the lines and returns what they made the proxy print. */
	static String type(String... lines) throws UnsupportedEncodingException {
		// The reset keeps only the output of these lines.
		printed.reset();
		for(String line : lines) {
			proxy.type(line);
		}
		return printed.toString("UTF-8");
	}
}

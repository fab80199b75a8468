/*
 * A plain stand-in for the BungeeCord proxy, which no registry serves; not a rebuild. It loads the
 * plug-ins in its plugins folder with the API's own PluginManager and reads typed lines:
 * "join <Name> [permission ...]", "<Name> /<command> [args]" or "console /<command> [args]".
 * What a player or the console is sent is printed as "[Name] message"; the end of input stops it.
 * Members that neither the plug-ins nor PluginManager call throw UnsupportedOperationException.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("StandInProxy");
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	private final CommandSender console = standIn(CommandSender.class, "CONSOLE", null);
	private final ProxyConfig config = standIn(ProxyConfig.class, "config", null);
	private final File pluginsFolder;
	private final PluginManager pluginManager;

	public StandInProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		setInstance(this);
		pluginManager = new PluginManager(this);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	public static void main(String[] args) throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		StandInProxy proxy = new StandInProxy(new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; (line = in.readLine()) != null;) {
			proxy.type(line);
		}
		proxy.stop();
	}

	/** Carries out one typed line. */
	public void type(String line) {
		String[] words = line.trim().split(" ");
		if(words[0].equals("join") && words.length > 1) {
			Set<String> permissions = new HashSet<>(Arrays.asList(words).subList(2, words.length));
			players.put(words[1].toLowerCase(Locale.ROOT), standIn(ProxiedPlayer.class, words[1], permissions));
			return;
		}
		CommandSender sender = words[0].equalsIgnoreCase("console") ? console : getPlayer(words[0]);
		String command = line.trim().substring(words[0].length()).trim();
		if(sender == null || !command.startsWith("/") || !pluginManager.dispatchCommand(sender, command.substring(1))) {
			System.out.println("Unknown line: " + line);
		}
	}

	/**
	 * A player, the console or the proxy's settings; null permissions stand for every permission, as
	 * the console has, and command logging is off.
	 */
	private static <T> T standIn(Class<T> type, String name, Set<String> permissions) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			switch(method.getName()) {
				case "getName":
				case "toString":
					return name;
				case "isLogCommands":
					return false;
				case "hasPermission":
					// A player holds only the permissions typed after its name; the real proxy
					// takes them from its configured groups.
					return permissions == null || permissions.contains(args[0]);
				case "sendMessage":
				case "sendMessages":
					for(Object message : args[0] instanceof String[] ? (Object[]) args[0] : args) {
						System.out.println("[" + name + "] " + message);
					}
					return null;
				default:
					throw new UnsupportedOperationException(method.getName());
			}
		}));
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return players.get(name.toLowerCase(Locale.ROOT));
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	@Override
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	@Override
	public Collection<String> getDisabledCommands() {
		// This is always empty here, so no command is disabled, whereas the real proxy reads the
		// list from its configuration.
		return Collections.emptySet();
	}

	@Override
	public ProxyConfig getConfig() {
		return config;
	}

	@Override
	public void stop() {
		// This only calls onDisable on each plug-in. The real proxy also closes its listeners and
		// player connections, and here the JVM keeps running.
		for(Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	private static <T> T unsupported() {
		throw new UnsupportedOperationException();
	}

	public String getName() { return unsupported(); }
	public String getVersion() { return unsupported(); }
	public String getTranslation(String name, Object... args) { return unsupported(); }
	public ProxiedPlayer getPlayer(UUID uuid) { return unsupported(); }
	public Map<String, ServerInfo> getServers() { return unsupported(); }
	public ServerInfo getServerInfo(String name) { return unsupported(); }
	public ConfigurationAdapter getConfigurationAdapter() { return unsupported(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { unsupported(); }
	public ReconnectHandler getReconnectHandler() { return unsupported(); }
	public void setReconnectHandler(ReconnectHandler handler) { unsupported(); }
	public void stop(String reason) { unsupported(); }
	public void registerChannel(String channel) { unsupported(); }
	public void unregisterChannel(String channel) { unsupported(); }
	public Collection<String> getChannels() { return unsupported(); }
	public String getGameVersion() { return unsupported(); }
	public int getProtocolVersion() { return unsupported(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return unsupported(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return unsupported(); }
	public TaskScheduler getScheduler() { return unsupported(); }
	public int getOnlineCount() { return unsupported(); }
	public void broadcast(String message) { unsupported(); }
	public void broadcast(BaseComponent... message) { unsupported(); }
	public void broadcast(BaseComponent message) { unsupported(); }
	public Collection<ProxiedPlayer> matchPlayer(String match) { return unsupported(); }
	public Title createTitle() { return unsupported(); }
	public Unsafe unsafe() { return unsupported(); }
}

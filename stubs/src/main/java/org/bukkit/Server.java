// Stand-in for the Bukkit API (org.bukkit.Server): the host's state (worlds, players, plugins, commands,
// permissions and the tick-driven scheduler) and the loading of the plugin jars in plugins/.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitTask;

public class Server {

	private final File directory;
	private final PrintStream out;
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<UUID, Player> players = new LinkedHashMap<>();
	private final Map<UUID, String> knownNames = new LinkedHashMap<>();
	private final List<Player> online = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, String> permissionDefaults = new HashMap<>();
	private final List<Task> tasks = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager(this);
	private final ServicesManager servicesManager = new ServicesManager();
	private long currentTick;

	private final CommandSender console = message -> print("[console] " + message);

	public Server(File directory, PrintStream out) {
		this.directory = directory;
		this.out = out;
		Bukkit.setServer(this);
		try {
			for (String line : Files.readAllLines(new File(directory, "usercache.txt").toPath())) {
				knownNames.put(UUID.fromString(line.split(" ")[0]), line.split(" ")[1]);
			}
		} catch (IOException e) {
			// nobody has joined yet
		}
	}

	public void print(String line) {
		out.println(line.replaceAll("(?i)\u00a7[0-9a-fk-orx]", ""));
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(online);
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player known = players.get(id);
		return known != null ? known : new OfflinePlayer(id, knownNames.get(id));
	}

	public Player getPlayer(UUID id) {
		Player known = players.get(id);
		return known != null && online.contains(known) ? known : null;
	}

	/**
	 * Only an exact name, ignoring case, matches here, whereas Bukkit's getPlayer(String) also
	 * accepts the start of an online player's name.
	 */
	public Player getPlayer(String name) {
		for (Player player : online) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	/**
	 * An unknown name creates and keeps a new world here, where Bukkit returns null for a world
	 * that is not loaded.
	 */
	public World getWorld(String name) {
		return worlds.computeIfAbsent(name, n -> new World(this, n));
	}

	/**
	 * A player keeps one UUID made from the name, as an offline-mode server gives it.
	 */
	public Player getOrCreatePlayer(String name) {
		UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		return players.computeIfAbsent(id, i -> new Player(this, i, name, getWorld("world")));
	}

	/**
	 * A player who joins is remembered in usercache.txt, so that the name of an offline player is
	 * known after a restart.
	 */
	public void setOnline(Player player, boolean isOnline) {
		online.remove(player);
		if (isOnline) {
			online.add(player);
			if (knownNames.put(player.getUniqueId(), player.getName()) == null) {
				try {
					Files.writeString(new File(directory, "usercache.txt").toPath(), player.getUniqueId() + " " + player.getName() + "\n",
							StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				} catch (IOException e) {
					print("[console] Could not write usercache.txt: " + e);
				}
			}
		}
	}

	/**
	 * An operator has every node; else a node granted on the console; else the node's default in
	 * plugin.yml (true, false or op; op when unset).
	 */
	public boolean hasPermission(Player player, String node, boolean granted) {
		// An operator passes every node here, even one whose plugin.yml default is false or not
		// op, which Bukkit denies to operators; for everyone else a default of not op never passes
		// here, though in Bukkit it does.
		if (player.isOp() || granted) {
			return true;
		}
		return "true".equalsIgnoreCase(permissionDefaults.get(node.toLowerCase()));
	}

	public void loadPlugins() {
		File[] jars = new File(directory, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) {
			return;
		}
		// Jars load in file-name order, without the depend and softdepend ordering that Bukkit
		// applies when it loads plugins.
		Arrays.sort(jars);
		for (File jar : jars) {
			try (JarFile jarFile = new JarFile(jar); InputStream in = jarFile.getInputStream(jarFile.getJarEntry("plugin.yml"))) {
				PluginDescriptionFile description = new PluginDescriptionFile(in);
				File dataFolder = new File(jar.getParentFile(), description.getName());
				PluginClassLoader loader = new PluginClassLoader(jar, getClass().getClassLoader(), this, description, dataFolder);
				Plugin plugin = (Plugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
				for (Map.Entry<String, List<String>> command : description.getCommands().entrySet()) {
					PluginCommand pluginCommand = new PluginCommand(command.getKey(), plugin);
					commands.put(command.getKey().toLowerCase(), pluginCommand);
					for (String alias : command.getValue()) {
						commands.putIfAbsent(alias.toLowerCase(), pluginCommand);
					}
				}
				for (Map.Entry<String, String> permission : description.getPermissionDefaults().entrySet()) {
					permissionDefaults.put(permission.getKey().toLowerCase(), permission.getValue());
				}
				pluginManager.addPlugin(plugin);
			} catch (Exception | LinkageError e) {
				print("[console] Could not load " + jar.getName() + ": " + e);
			}
		}
	}

	public BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task(plugin, runnable, currentTick + delay, period);
		tasks.add(task);
		return task;
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (tasks.contains(task) && task.nextRun <= currentTick) {
				task.nextRun = currentTick + task.period;
				try {
					task.runnable.run();
				} catch (RuntimeException e) {
					print("[console] Task of " + task.plugin.getName() + " threw " + e);
					e.printStackTrace(out);
				}
			}
		}
	}

	public void stop() {
		for (Plugin plugin : new ArrayList<>(pluginManager.getPlugins())) {
			pluginManager.disablePlugin(plugin);
		}
	}

	private final class Task implements BukkitTask {
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long nextRun;

		Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextRun = nextRun;
			this.period = period;
		}

		public void cancel() {
			tasks.remove(this);
		}
	}
}

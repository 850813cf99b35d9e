// Stand-in for a Minecraft server: the host that loads the plugin jars in plugins/, enables them
// beside a plugin named Vault and its in-memory economy, and then reads console lines that let
// players join, get items and money, type commands and let time pass.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {

	public final Server server;
	public final MemoryEconomy economy = new MemoryEconomy();

	/**
	 * Loads and enables the plugins of directory/plugins; without vault no plugin named Vault is
	 * there, without economy Vault finds no economy provider.
	 */
	public Console(File directory, PrintStream out, boolean vault, boolean economy) {
		server = new Server(directory, out);
		if (vault) {
			server.getPluginManager().addPlugin(new JavaPlugin(server, new PluginDescriptionFile("Vault", "1.7.3", null)) {
			});
			if (economy) {
				server.getServicesManager().register(Economy.class, this.economy);
			}
		}
		server.loadPlugins();
		for (Plugin plugin : new ArrayList<>(server.getPluginManager().getPlugins())) {
			server.getPluginManager().enablePlugin(plugin);
		}
	}

	public static void main(String[] args) throws IOException {
		List<String> flags = Arrays.asList(args);
		Console console = new Console(new File("."), System.out, !flags.contains("--no-vault"), !flags.contains("--no-economy"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && console.run(line)) {
		}
		console.server.stop();
	}

	/**
	 * Carries out one console line; false for "stop".
	 */
	public boolean run(String line) {
		String[] words = line.trim().split(" +");
		try {
			switch (words[0]) {
			case "":
				break;
			case "stop":
				return false;
			case "join":
				Player joining = server.getOrCreatePlayer(words[1]);
				if (words.length > 2) {
					joining.setWorld(server.getWorld(words[2]));
				}
				server.setOnline(joining, true);
				server.print("[console] " + joining.getName() + " joined in " + joining.getWorld().getName());
				server.getPluginManager().callEvent(new PlayerJoinEvent(joining));
				break;
			case "quit":
				Player quitting = online(words[1]);
				server.getPluginManager().callEvent(new PlayerQuitEvent(quitting));
				server.setOnline(quitting, false);
				server.print("[console] " + quitting.getName() + " left");
				break;
			case "op":
				server.getOrCreatePlayer(words[1]).setOp(true);
				break;
			case "perm":
				server.getOrCreatePlayer(words[1]).grant(words[2]);
				break;
			case "give":
				ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3]));
				if (words.length > 4) {
					ItemMeta meta = item.getItemMeta();
					meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, 4, words.length)));
					item.setItemMeta(meta);
				}
				for (ItemStack left : server.getOrCreatePlayer(words[1]).getInventory().addItem(item).values()) {
					server.print("[console] no room for " + left);
				}
				break;
			case "money":
				economy.depositPlayer(server.getOrCreatePlayer(words[1]), Double.parseDouble(words[2]));
				// and shows the balance, as "balance" does
			case "balance":
				server.print("[console] " + words[1] + " has " + economy.getBalance(server.getOrCreatePlayer(words[1])));
				break;
			case "inv":
				Player owner = server.getOrCreatePlayer(words[1]);
				for (int slot = 0; slot < 36; slot++) {
					if (owner.getInventory().getItem(slot) != null) {
						server.print("[" + owner.getName() + "] (slot " + slot + ") " + owner.getInventory().getItem(slot));
					}
				}
				break;
			case "world":
				Player moving = online(words[1]);
				World from = moving.getWorld();
				moving.setWorld(server.getWorld(words[2]));
				server.print("[console] " + moving.getName() + " moved to " + words[2]);
				server.getPluginManager().callEvent(new PlayerChangedWorldEvent(moving, from));
				break;
			case "wait":
				for (long tick = Math.round(Double.parseDouble(words[1]) * 20); tick > 0; tick--) {
					server.tick();
				}
				break;
			case "tab":
				command(online(words[1]), Arrays.copyOfRange(words, 2, words.length), true);
				break;
			default:
				if (words.length < 2 || !words[1].startsWith("/")) {
					server.print("[console] Unknown console line: " + line);
				} else {
					command(online(words[0]), Arrays.copyOfRange(words, 1, words.length), false);
				}
			}
		} catch (RuntimeException e) {
			server.print("[console] Could not carry out '" + line.trim() + "': " + e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : ""));
		}
		return true;
	}

	private Player online(String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	/**
	 * A tab line asks for the word after the last one given.
	 */
	private void command(Player player, String[] words, boolean tab) {
		String label = words[0].substring(1);
		String[] args = Arrays.copyOfRange(words, 1, words.length + (tab ? 1 : 0));
		if (tab) {
			args[args.length - 1] = "";
		}
		PluginCommand command = server.getPluginCommand(label);
		if (command == null) {
			player.sendMessage("Unknown command. Type \"/help\" for help.");
		} else if (!command.getPlugin().isEnabled()) {
			server.print("[console] Cannot execute command '" + label + "' in plugin " + command.getPlugin().getName() + " - plugin is disabled.");
		} else if (tab) {
			// With no tab completer the list is empty, where Bukkit falls back to the names of
			// online players.
			List<String> options = command.getTabCompleter() == null ? List.of() : command.getTabCompleter().onTabComplete(player, command, label, args);
			server.print("[" + player.getName() + "] (tab) " + String.join(", ", options));
		} else if (command.getExecutor() != null) {
			// The boolean onCommand returns is ignored, so false shows no usage message as
			// Bukkit's PluginCommand would.
			command.getExecutor().onCommand(player, command, label, args);
		}
	}
}

// Stand-in for the Bukkit API (org.bukkit.command.PluginCommand): a command of plugin.yml with the
// executor and tab completer its plugin sets.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

	private final Plugin plugin;
	/**
	 * Starts null here; Bukkit defaults the executor to the owning plugin.
	 */
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name, Plugin plugin) {
		super(name);
		this.plugin = plugin;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

	public TabCompleter getTabCompleter() {
		return completer;
	}
}

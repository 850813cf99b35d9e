// Stand-in for the Bukkit API (org.bukkit.plugin.Plugin): a plugin as the server sees it.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {

	String getName();

	PluginDescriptionFile getDescription();

	Server getServer();

	boolean isEnabled();

	void setEnabled(boolean enabled);

	void saveConfig();

	void reloadConfig();
}

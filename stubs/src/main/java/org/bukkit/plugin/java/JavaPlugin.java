// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): the base class of a plugin; its
// name, version, data folder plugins/<name>/ and server are set before the subclass's fields.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private final Server server;
	private final PluginDescriptionFile description;
	private final File dataFolder;
	private final File file;
	private boolean enabled;
	private FileConfiguration config;

	public JavaPlugin() {
		PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
		this.server = loader.server;
		this.description = loader.description;
		this.dataFolder = loader.dataFolder;
		this.file = loader.file;
	}

	/**
	 * For a plugin that the server makes itself, with no jar.
	 */
	protected JavaPlugin(Server server, PluginDescriptionFile description) {
		this.server = server;
		this.description = description;
		this.dataFolder = null;
		this.file = null;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public String getName() {
		return description.getName();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public PluginCommand getCommand(String name) {
		// Any command of that name comes back, even one of another plugin; Bukkit returns null for
		// a command this plugin does not own.
		return server.getPluginCommand(name);
	}

	/**
	 * Copies a resource of the plugin's jar into the data folder; an existing file is kept unless
	 * replace is set.
	 */
	public void saveResource(String resourcePath, boolean replace) {
		File target = new File(dataFolder, resourcePath);
		try (JarFile jar = new JarFile(file)) {
			if (jar.getJarEntry(resourcePath) == null) {
				throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
			}
			if (replace || !target.exists()) {
				target.getParentFile().mkdirs();
				try (InputStream in = jar.getInputStream(jar.getJarEntry(resourcePath))) {
					Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			server.print("[console] Could not save " + resourcePath + ": " + e);
		}
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		// Bukkit also sets the jar's config.yml as defaults here; this stub does not, so keys
		// absent from the file read as unset.
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			server.print("[console] Could not save config.yml: " + e);
		}
	}
}

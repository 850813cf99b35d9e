// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): what plugin.yml says of a
// plugin: name, version, main class, commands with their aliases, permissions with their defaults.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final String name;
	private final String version;
	private final String main;
	private final Map<String, List<String>> commands = new LinkedHashMap<>();
	private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

	public PluginDescriptionFile(String name, String version, String main) {
		this.name = name;
		this.version = version;
		this.main = main;
	}

	public PluginDescriptionFile(InputStream in) {
		Map<?, ?> yaml = new Yaml().load(in);
		// A missing name, version or main becomes "null" here; Bukkit rejects such a plugin.yml
		// with InvalidDescriptionException.
		name = String.valueOf(yaml.get("name"));
		version = String.valueOf(yaml.get("version"));
		main = String.valueOf(yaml.get("main"));
		if (yaml.get("commands") instanceof Map) {
			((Map<?, ?>) yaml.get("commands")).forEach((command, value) -> {
				List<String> aliases = new ArrayList<>();
				Object alias = value instanceof Map ? ((Map<?, ?>) value).get("aliases") : null;
				if (alias instanceof List) {
					((List<?>) alias).forEach(a -> aliases.add(String.valueOf(a)));
				} else if (alias != null) {
					aliases.add(String.valueOf(alias));
				}
				commands.put(String.valueOf(command), aliases);
			});
		}
		if (yaml.get("permissions") instanceof Map) {
			((Map<?, ?>) yaml.get("permissions")).forEach((node, value) -> {
				Object def = value instanceof Map ? ((Map<?, ?>) value).get("default") : null;
				if (def != null) {
					permissionDefaults.put(String.valueOf(node), String.valueOf(def));
				}
			});
		}
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	/**
	 * Only each command's aliases are kept; Bukkit's getCommands maps each command to its whole
	 * plugin.yml section.
	 */
	public Map<String, List<String>> getCommands() {
		return commands;
	}

	public Map<String, String> getPermissionDefaults() {
		return permissionDefaults;
	}
}

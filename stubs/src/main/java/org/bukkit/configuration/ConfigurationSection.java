// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection): nested sections
// addressed by dotted paths; "" is the section itself.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {

	protected final Map<String, Object> values = new LinkedHashMap<>();

	/**
	 * Paths always split at '.' and no defaults are consulted, unlike Bukkit, where the path
	 * separator comes from the options and a missing value falls back to the defaults.
	 */
	public Object get(String path) {
		if (path.isEmpty()) {
			return this;
		}
		int dot = path.indexOf('.');
		if (dot < 0) {
			return values.get(path);
		}
		Object child = values.get(path.substring(0, dot));
		return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
	}

	/**
	 * Creates the sections on the way; a null value removes the entry.
	 */
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null) {
				values.remove(path);
			} else {
				values.put(path, value);
			}
			return;
		}
		String head = path.substring(0, dot);
		if (!(values.get(head) instanceof ConfigurationSection)) {
			if (value == null) {
				return;
			}
			values.put(head, new ConfigurationSection());
		}
		((ConfigurationSection) values.get(head)).set(path.substring(dot + 1), value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			keys.add(entry.getKey());
			if (deep && entry.getValue() instanceof ConfigurationSection) {
				for (String key : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
					keys.add(entry.getKey() + "." + key);
				}
			}
		}
		return keys;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * Every item becomes text here, a null item as "null", where Bukkit keeps only strings and
	 * simple values and skips the rest.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	public ItemStack getItemStack(String path) {
		Object value = get(path);
		return value instanceof ItemStack ? (ItemStack) value : null;
	}
}

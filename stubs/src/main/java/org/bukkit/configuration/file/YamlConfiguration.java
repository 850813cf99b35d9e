// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): reads and writes
// configurations through SnakeYAML; an ItemStack, alone or in a list, is written as a map of its
// material, amount, name, lore and enchantments and read back as an equal ItemStack.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	private static final String ITEM_MARK = "==";

	/**
	 * A missing or unreadable file gives an empty configuration; a read error is printed.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (!file.isFile()) {
			return config;
		}
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Object root = new Yaml().load(reader);
			if (root instanceof Map) {
				read(config, (Map<?, ?>) root);
			}
		} catch (Exception e) {
			System.err.println("Cannot load " + file + ": " + e);
		}
		return config;
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Map<String, Object> root = write(this);
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			if (!root.isEmpty()) {
				new Yaml(options).dump(root, writer);
			}
		}
	}

	private static void read(ConfigurationSection section, Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			// Any map holding the "==" key is read as an ItemStack, whatever its value names,
			// where Bukkit looks that value up among the registered serializable classes.
			if (value instanceof Map && ((Map<?, ?>) value).containsKey(ITEM_MARK)) {
				section.set(key, readItem((Map<?, ?>) value));
			} else if (value instanceof List) {
				List<Object> list = new ArrayList<>();
				for (Object item : (List<?>) value) {
					list.add(item instanceof Map && ((Map<?, ?>) item).containsKey(ITEM_MARK) ? readItem((Map<?, ?>) item) : item);
				}
				section.set(key, list);
			} else if (value instanceof Map) {
				ConfigurationSection child = new ConfigurationSection();
				read(child, (Map<?, ?>) value);
				section.set(key, child);
			} else {
				section.set(key, value);
			}
		}
	}

	private static Map<String, Object> write(ConfigurationSection section) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (String key : section.getKeys(false)) {
			Object value = section.get(key);
			if (value instanceof ConfigurationSection) {
				value = write((ConfigurationSection) value);
			} else if (value instanceof ItemStack) {
				value = writeItem((ItemStack) value);
			} else if (value instanceof List) {
				List<Object> list = new ArrayList<>();
				for (Object item : (List<?>) value) {
					list.add(item instanceof ItemStack ? writeItem((ItemStack) item) : item);
				}
				value = list;
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Items are written as one flat map of type, amount, name, lore and enchants, not in Bukkit's
	 * layout with a data version and a nested meta map.
	 */
	private static Map<String, Object> writeItem(ItemStack item) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(ITEM_MARK, "ItemStack");
		map.put("type", item.getType().name());
		map.put("amount", item.getAmount());
		ItemMeta meta = item.getItemMeta();
		if (meta.hasDisplayName()) {
			map.put("name", meta.getDisplayName());
		}
		if (meta.hasLore()) {
			map.put("lore", meta.getLore());
		}
		if (meta.hasEnchants()) {
			Map<String, Object> enchants = new LinkedHashMap<>();
			meta.getEnchants().forEach((enchantment, level) -> enchants.put(enchantment.getKey().toString(), level));
			map.put("enchants", enchants);
		}
		return map;
	}

	private static ItemStack readItem(Map<?, ?> map) {
		ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))), ((Number) map.get("amount")).intValue());
		ItemMeta meta = item.getItemMeta();
		if (map.get("name") != null) {
			meta.setDisplayName(String.valueOf(map.get("name")));
		}
		if (map.get("lore") instanceof List) {
			meta.setLore(((List<?>) map.get("lore")).stream().map(String::valueOf).toList());
		}
		if (map.get("enchants") instanceof Map) {
			for (Map.Entry<?, ?> enchant : ((Map<?, ?>) map.get("enchants")).entrySet()) {
				meta.addEnchant(new Enchantment(NamespacedKey.fromString(String.valueOf(enchant.getKey()))), ((Number) enchant.getValue()).intValue(), true);
			}
		}
		item.setItemMeta(meta);
		return item;
	}
}

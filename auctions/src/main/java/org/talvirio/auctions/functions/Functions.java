/*
 * Holds helpers for the plugin's listener and startup code: matching and removing item stacks in a
 * player's inventory, sending colour-coded messages, resolving a world to its configured group,
 * broadcasting, and reading or appending stored items. It has no fields of its own, and its config
 * reads go through Main.pl, so Main.onEnable must have loaded the settings, auctions, language and
 * storage configs before those methods run.
 */
package org.talvirio.auctions.functions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.talvirio.auctions.main.Main;

public class Functions {

	/**
	 * Sums the amounts in the first 36 inventory slots whose stack has the same type as is and
	 * either no meta on both sides or equal metas, so a stack with meta never matches one without.
	 * For example, needing 20 with matching stacks of 16 and 8 gives 24, so the result is true; an
	 * amount of 0 is always met.
	 */
	public Boolean hasEnoughItems(Player p, ItemStack is, Integer amount) {
		Integer itemsCount = 0;
		for(int i = 0; i < 36; i++) {
			Boolean itsSame = false;			
			ItemStack invIs = null;
			ItemMeta im = is.getItemMeta();
			if(p.getInventory().getItem(i) == null || p.getInventory().getItem(i).getType() == Material.AIR) {
				continue;
			}
			invIs = p.getInventory().getItem(i);
			ItemMeta invMeta = invIs.getItemMeta();
			if(is.getType() != invIs.getType()) {
				continue;
			}
			if(invMeta == null && im == null) {
				itsSame = true;
			} else if(invMeta != null && im != null && invMeta.equals(im)) {
				itsSame = true;
			}
			if(itsSame) {
				itemsCount += p.getInventory().getItem(i).getAmount();
			}
		}
		if(itemsCount >= amount) {
			return true;
		}
		return false;
	}
	
	/**
	 * Removes amount matching items slot by slot, using the same type and meta rule as
	 * hasEnoughItems. Smaller stacks are cleared whole, and the stack that covers the remainder is
	 * shrunk or cleared, which ends the walk. With 20 to take from stacks of 16 and then 64, the
	 * first slot is emptied leaving 4, and the second drops to 60. The incoming isAmount is
	 * overwritten before it is read, and the result is true whatever was removed, so whether
	 * enough items exist is answered by hasEnoughItems.
	 */
	public Boolean takeItemsFromInventory(Player p, ItemStack is, Integer amount, Integer isAmount) {
		Integer itemsLeft = amount;
		for(int i = 0; i < 36 && itemsLeft > 0; i++) {
			Boolean itsSame = false;			
			ItemStack invIs = null;
			ItemMeta im = is.getItemMeta();
			if(p.getInventory().getItem(i) == null || p.getInventory().getItem(i).getType() == Material.AIR) {
				continue;
			}
			invIs = p.getInventory().getItem(i);
			ItemMeta invMeta = invIs.getItemMeta();
			if(is.getType() != invIs.getType()) {
				continue;
			}
			if(invMeta == null && im == null) {
				itsSame = true;
			} else if(invMeta != null && im != null && invMeta.equals(im)) {
				itsSame = true;
			}
			if(itsSame) {
				isAmount = invIs.getAmount();
				if(isAmount >= itemsLeft) {
					if(isAmount > itemsLeft) {
						isAmount = isAmount - itemsLeft;
						invIs.setAmount(isAmount);
						p.getInventory().setItem(i, invIs);
						break;
					} else {
						p.getInventory().setItem(i, null);
						break;
					}
				} else {
					itemsLeft = itemsLeft - isAmount;
					p.getInventory().setItem(i, null);
					continue;
				}
			}
		}
		return true;
	}
	
	public void msg(String msg) {
		// Colour codes written with & are translated before sending; this overload needs
		// Main.plugin to be set, and the one below sends to a single player.
		Main.plugin.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
	}
	
	public void msg(Player p, String msg) {
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
	}
	
	public String replacePrefix(String str) {
		String prefix = Main.pl.getLanguage().getString("prefix");
		// The prefix is used as a regex replacement string, so a dollar sign or backslash in the
		// configured prefix is read as a group reference or an escape.
		str = str.replaceAll("\\{prefix\\}", prefix);
		return str;
	}
	
	/**
	 * Checks every group under groups in the settings, comparing names without regard to case and
	 * without stopping at a match. A world listed in two groups therefore resolves to the last one
	 * read, and a world in no group gets TALVIRIO_NON_WORLD_MARK. The World overload below follows
	 * the same rule.
	 */
	public String getWorldGroup(Player p) {
		String worldGroup = "TALVIRIO_NON_WORLD_MARK";
		String playerWorld = p.getLocation().getWorld().getName();
		for(String group : Main.pl.getSettings().getConfigurationSection("groups").getKeys(false)) {
			List<String> worlds = Main.pl.getSettings().getStringList("groups."+group);
			for(String world : worlds) {
				if(world.equalsIgnoreCase(playerWorld)) {
					worldGroup = group;
				}
			}
		}
		return worldGroup;
	}
	
	public String getWorldGroup(World world) {
		String worldGroup = "TALVIRIO_NON_WORLD_MARK";
		String playerWorld = world.getName();
		for(String group : Main.pl.getSettings().getConfigurationSection("groups").getKeys(false)) {
			List<String> worlds = Main.pl.getSettings().getStringList("groups."+group);
			for(String world2 : worlds) {
				if(world2.equalsIgnoreCase(playerWorld)) {
					worldGroup = group;
				}
			}
		}
		return worldGroup;
	}

	public void broadCastPeople(TextComponent main) {
		// The toggledPlayers list is read from settings on each call, and online players whose
		// UUID is in it are skipped.
		List<UUID> toggled = new ArrayList<UUID>();
		for(String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")) {
			UUID uuid = UUID.fromString(uuidStr);
			toggled.add(uuid);
		}
		for(Player p : Bukkit.getOnlinePlayers()) {
			UUID uuid = p.getUniqueId();
			if(!toggled.contains(uuid)) {
				p.spigot().sendMessage(main);
			}
		}
	}
	
	/**
	 * The stacks stored for the player in the world group; an entry that holds a single stack is
	 * read as a list of one.
	 */
	public List<ItemStack> getStoredItems(String worldGroup, String uuid) {
		List<ItemStack> stored = new ArrayList<ItemStack>();
		// A missing path yields neither type, so the result is an empty list.
		Object value = Main.pl.getStorage().get("groups."+worldGroup+"."+uuid);
		if(value instanceof ItemStack) {
			stored.add((ItemStack) value);
		} else if(value instanceof List) {
			for(Object item : (List<?>) value) {
				stored.add((ItemStack) item);
			}
		}
		return stored;
	}
	
	/**
	 * Adds the stack to those already stored for the player in the world group, so an unclaimed
	 * stack is never replaced, and saves the storage file.
	 */
	public void storeItems(String worldGroup, String uuid, ItemStack is) {
		List<ItemStack> stored = getStoredItems(worldGroup, uuid);
		stored.add(is);
		Main.pl.getStorage().set("groups."+worldGroup+"."+uuid, stored);
		// A failed save is only printed; the new stack stays in the in-memory storage config.
		try {
			Main.pl.getStorage().save(Main.pl.getStorageFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The presence of the group key in the auctions config decides the result, and a group section
	 * with no auction keys still returns true because an empty key set is not null.
	 */
	public Boolean isRunningAuction(String worldGroup) {
		Set<String> auctions_in_group = null;
		if(Main.pl.getAuctions().contains(worldGroup)) {
			auctions_in_group = Main.pl.getAuctions().getConfigurationSection(worldGroup).getKeys(false);
		}
		if(auctions_in_group != null) {
			return true;
		}
		return false;
	}

}

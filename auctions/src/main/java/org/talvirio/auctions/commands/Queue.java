/*
 * Lists every auction queued in the player's world group, one chat message per entry, each with
 * the owner, the price and an item part whose hover shows name, lore and enchantments. queue reads
 * the entries under queued.<group> in the auctions config, and checkIfIsQueued decides whether
 * that path exists. The no_queued_auctions message is sent both when the path is absent and when
 * it exists but has no keys. Nothing in the config is changed.
 */
package org.talvirio.auctions.commands;

import java.util.Set;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.main.Main;

public class Queue {
	
	public void queue(Player player) {
		
		Functions funcs = new Functions();
		String worldGroup = funcs.getWorldGroup(player);
		
		if (checkIfIsQueued(worldGroup)) {
			
			// Entries are counted only to detect, after the loop, a queued section that exists but
			// is empty.
			Integer countQueue = 0;

    		for (String queuedAuc : Main.pl.getAuctions().getConfigurationSection("queued." + worldGroup).getKeys(false)) {
    			countQueue = countQueue + 1;
    			
    			String ownerName = Main.pl.getAuctions().getString("queued." + worldGroup + "." + queuedAuc + ".OwnerName");
    			ItemStack is = Main.pl.getAuctions().getItemStack("queued." + worldGroup + "." + queuedAuc + ".ItemStack");
    			Double price = Main.pl.getAuctions().getDouble("queued." + worldGroup + "." + queuedAuc + ".price");
    			// Queued items are named by their material alone, even when they carry a custom
    			// display name.
    			String displayname = getFriendlyName(is);
	    		
	    		String lore = "";
	    		String enchants = "";
	    		
	    		if (is.hasItemMeta()) {
	    			if (is.getItemMeta().hasLore()) {
	    				for (String LoreLine : is.getItemMeta().getLore()) {
	    					lore = lore + LoreLine + "\n";
	    				}
	    			}
	    			if (is.getItemMeta().hasEnchants()) {
	    				for (Enchantment enchant : is.getItemMeta().getEnchants().keySet()) {
	    					enchants = enchants + "&8" + enchant.getKey().toString() + " " + is.getItemMeta().getEnchants().get(enchant) + "\n";
	    				}
	    			}
	    		}
	    		
	    		
	    		else {
	    			displayname = getFriendlyName(is);
	    		}

	    		// Each queued auction is sent as its own message, in the order the section lists
	    		// its keys.
	    		TextComponent main = returnComponent(ownerName, displayname, lore, enchants, is, price);
	    		player.spigot().sendMessage(main);

    		}

			if (countQueue == 0) {
				String no_queued_auctions = Main.pl.getLanguage().getString("no_queued_auctions");
		      	no_queued_auctions = funcs.replacePrefix(no_queued_auctions);
				funcs.msg(player, no_queued_auctions);
			}

		} else {
			String no_queued_auctions = Main.pl.getLanguage().getString("no_queued_auctions");
	      	no_queued_auctions = funcs.replacePrefix(no_queued_auctions);
			funcs.msg(player, no_queued_auctions);
		}

	}
	
	/**
	 * Returns true when the queued.<group> path exists in the auctions config, even if the section
	 * under it has no entries, so callers must still handle an empty key set.
	 */
	public Boolean checkIfIsQueued(String worldGroup) {
		Set<String> queues_in_group = null;
		if (Main.pl.getAuctions().contains("queued." + worldGroup))
			queues_in_group = Main.pl.getAuctions().getConfigurationSection("queued." + worldGroup).getKeys(false);	
		if (queues_in_group != null)
			return true;
		else {
			return false;
		}
	}
	
	/**
	 * Title-cases the material enum name and ignores display names. For example, NETHERITE_PICKAXE
	 * becomes Netherite Pickaxe.
	 */
	private String getFriendlyName(ItemStack is) {
		String name = is.getType().toString();
		String output = "";
		name = name.toLowerCase();
		name = name.replaceAll("_", " ");
		for (String word : name.split("\\W+")) {
			word = word.substring(0, 1).toUpperCase() + word.substring(1) + " ";
			output = output + word;
		}
		output = output.trim();
		return output;
	}
	
	/**
	 * Builds one listing line from auction_queue_1, the item part and auction_queue_2.
	 * {auctioneer} is filled before replacePrefix and {price} after it. A missing stored price
	 * reads as 0.0, because getDouble defaults to that value.
	 */
	private TextComponent returnComponent(String ownerName, String displayname, String lore, String enchants, ItemStack is, Double price) {
		Functions funcs = new Functions();
		
		String auction_queue_1 = Main.pl.getLanguage().getString("auction_queue_1");
		auction_queue_1 = auction_queue_1.replaceAll("\\{auctioneer\\}", ownerName);
		auction_queue_1 = funcs.replacePrefix(auction_queue_1);
		auction_queue_1 = auction_queue_1.replaceAll("\\{price\\}", price.toString());
		
		String auction_queue_2 = Main.pl.getLanguage().getString("auction_queue_2");
		auction_queue_2 = auction_queue_2.replaceAll("\\{auctioneer\\}", ownerName);
		auction_queue_2 = funcs.replacePrefix(auction_queue_2);
		auction_queue_2 = auction_queue_2.replaceAll("\\{price\\}", price.toString());
		
		TextComponent main = new TextComponent( ChatColor.translateAlternateColorCodes('&', auction_queue_1));
		TextComponent sub_item = new TextComponent(ChatColor.translateAlternateColorCodes('&', Main.pl.getLanguage().getString("itemName_format") + is.getAmount() + " " +displayname));
		TextComponent main_suf = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_queue_2));

		// Non-empty lore and enchantment blocks get a leading newline so they sit below the item
		// name in the hover.
		if (lore != "") {lore = "\n" + lore;}
		if (enchants != "") {enchants = "\n" +  enchants;}
		sub_item.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(ChatColor.translateAlternateColorCodes('&', displayname+lore+enchants))));
		
		main.addExtra(sub_item);
		main.addExtra(main_suf);
		return main;
	}
	
}

/*
 * Shows the requesting player the auction running in their world group as a chat component with a
 * hover over the item, or the no_auction message when none runs. show checks for a running auction
 * and sends the result only to that player. returnComponent reads the first auction under the
 * group's section in the auctions config and fills the auction_info language texts. Nothing is
 * written back to the config.
 */
package org.talvirio.auctions.commands;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.main.Main;

public class Info {
	
	public void show(Player player) {
		
		Functions funcs = new Functions();
		String worldGroup = funcs.getWorldGroup(player);
		
		if (funcs.isRunningAuction(worldGroup)) {
			TextComponent main = returnComponent(worldGroup);
			player.spigot().sendMessage(main);
					
		} else {
			String no_auction = Main.pl.getLanguage().getString("no_auction");
	      	no_auction = funcs.replacePrefix(no_auction);
			funcs.msg(player, no_auction);
		}
		
	}
	
	/**
	 * Reads only the first auction key, as the loop breaks at once. The owner's name comes from
	 * the stored Owner UUID through the server's offline-player lookup. The price shown is the
	 * starting price while lastBidder is NONE and the current bid after that. For example, price
	 * 100.0 with currentBid 150.0 and a real bidder shows 150.0.
	 */
	private TextComponent returnComponent(String worldGroup) {
		Functions funcs = new Functions();
		
		ItemStack is = null;
		Double price = null;
		String ownerName = null;		
		String lore = "";
		String enchants = "";
		String displayname = null;

    	for (String auction : Main.pl.getAuctions().getConfigurationSection(worldGroup).getKeys(false)) {
    		is = Main.pl.getAuctions().getItemStack(worldGroup + "." + auction + ".ItemStack");
    		displayname = getFriendlyName(is);
    		String uuidStr =  Main.pl.getAuctions().getString(worldGroup + "." + auction + ".Owner");
    		UUID uuid = UUID.fromString(uuidStr);
			OfflinePlayer offPl = Bukkit.getOfflinePlayer(uuid);
			ownerName = offPl.getName();
			price = Main.pl.getAuctions().getDouble(worldGroup + "." + auction + ".price");
			Double currentBid = Main.pl.getAuctions().getDouble(worldGroup + "." + auction + ".currentBid");
			String lastBidder = Main.pl.getAuctions().getString(worldGroup + "." + auction + ".lastBidder");
			
			if (!(lastBidder.equalsIgnoreCase("NONE"))) {
				price = currentBid;
			}		
    		break;
    	}
    	
		// Lore and enchantments feed only the hover. Each enchantment becomes an &8-prefixed line
		// with its namespaced key and level, such as &8minecraft:unbreaking 2.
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
   	
		String auction_info_1 = Main.pl.getLanguage().getString("auction_info_1");
		auction_info_1 = auction_info_1.replaceAll("\\{auctioneer\\}", ownerName);
		auction_info_1 = funcs.replacePrefix(auction_info_1);
		// {auctioneer} is replaced before replacePrefix and {price} after it, in the same order as
		// the start and queue messages.
		auction_info_1 = auction_info_1.replaceAll("\\{price\\}", price.toString());
		
		String auction_info_2 = Main.pl.getLanguage().getString("auction_info_2");
		auction_info_2 = auction_info_2.replaceAll("\\{auctioneer\\}", ownerName);
		auction_info_2 = funcs.replacePrefix(auction_info_2);
		auction_info_2 = auction_info_2.replaceAll("\\{price\\}", price.toString());

		TextComponent main = new TextComponent( ChatColor.translateAlternateColorCodes('&', auction_info_1));
		// The itemName_format text is followed directly by the amount and the name. For example, a
		// stack of 16 named Oak Log shows the format text followed by 16 Oak Log.
		TextComponent sub_item = new TextComponent(ChatColor.translateAlternateColorCodes('&', Main.pl.getLanguage().getString("itemName_format") + is.getAmount() + " " +displayname));
		TextComponent main_suf = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_info_2));

		
		if (lore != "") {lore = "\n" + lore;}
		if (enchants != "") {enchants = "\n" +  enchants;}
		sub_item.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(ChatColor.translateAlternateColorCodes('&', displayname+lore+enchants))));
		
		main.addExtra(sub_item);
		main.addExtra(main_suf);
		return main;
	}
	
	/**
	 * Here a custom display name wins, so callers need no separate meta check. Otherwise the
	 * material name is title-cased, for example OAK_LOG becomes Oak Log.
	 */
	private String getFriendlyName(ItemStack is) {
		
		if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
			return is.getItemMeta().getDisplayName();
		}
		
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
	
}

/*
 * Ends the auction running in the player's world group on command, drops its item at the player's
 * location, and starts the next queued auction in that group. imp takes the first key under the
 * group's section of the auctions config as the running auction. It then calls endAuction, which
 * credits the last bidder and announces the impound, and createAuctionFromQueue, which moves the
 * first queued entry into the live section, broadcasts it and saves the file. getFriendlyName and
 * returnComponent build the broadcast's item name and hover text. All state lives in the shared
 * config objects reached through Main.pl.
 */
package org.talvirio.auctions.commands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.main.Main;

public class Impound {
	
	/**
	 * The world group, the drop location and the sound all come from the invoking player. When no
	 * auction runs, the player only gets the no_auction message.
	 */
	public void imp(Player player) {
		
		Functions funcs = new Functions();
		String worldGroup = funcs.getWorldGroup(player);
		
		if (funcs.isRunningAuction(worldGroup)) {
			String auctionId = "";
			String uuidStrWinner = "";
    		// Only the first key is read, because the loop breaks at once. Its lastBidder holds
    		// either a UUID string or the sentinel NONE.
    		for (String auction : Main.pl.getAuctions().getConfigurationSection(worldGroup).getKeys(false)) {
    			auctionId = auction;
    			uuidStrWinner = Main.pl.getAuctions().getString(worldGroup + "." + auction + ".lastBidder");
    			break;
    		}
    		ItemStack is = Main.pl.getAuctions().getItemStack(worldGroup + "." + auctionId + ".ItemStack");
    		
    		World world = player.getWorld();
    		// The item goes to the ground at the invoking player's position, not to its owner or
    		// bidder.
    		world.dropItem(player.getLocation(), is);
    		player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_SPLASH, 1, 1);
    		// endAuction must run before createAuctionFromQueue, because the latter wipes the
    		// whole world-group section, and with it the currentBid that endAuction reads.
    		endAuction(uuidStrWinner, worldGroup, auctionId, is);
	    	createAuctionFromQueue(worldGroup);
			
		} else {
			String no_auction = Main.pl.getLanguage().getString("no_auction");
	      	no_auction = funcs.replacePrefix(no_auction);
			funcs.msg(player, no_auction);
		}
		
	}
	
	/**
	 * When a bid exists, the current bid is deposited into the last bidder's account through the
	 * economy. For example, a last bid of 250.0 deposits 250.0. With NONE, in any letter case,
	 * nothing is paid. The auction_impounded message then goes to every online player except those
	 * listed in the toggledPlayers setting.
	 */
	public void endAuction(String uuidStrWinner, String worldGroup, String auction, ItemStack is) {
		Functions funcs = new Functions();
		
		if (!uuidStrWinner.equalsIgnoreCase("NONE")) {
			UUID winner = UUID.fromString(uuidStrWinner);
			Double currentBid = Main.pl.getAuctions().getDouble(worldGroup + "." + auction + ".currentBid");
			OfflinePlayer offPl = Bukkit.getOfflinePlayer(winner);
			Main.pl.getEconomy().depositPlayer(offPl, currentBid);
		}
		
		String auction_impounded = Main.pl.getLanguage().getString("auction_impounded");
		auction_impounded = funcs.replacePrefix(auction_impounded);
		
		// The entries are turned into UUIDs so online players can be matched by getUniqueId. A
		// malformed string makes UUID.fromString throw, and no message is sent.
		List<UUID> toggled = new ArrayList<>();
		for (String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")) {
			UUID uuid = UUID.fromString(uuidStr);
			toggled.add(uuid);
		}
		
		for (Player player : Bukkit.getOnlinePlayers()) {
			UUID uuid = player.getUniqueId();	
			if (!toggled.contains(uuid)) {
				funcs.msg(player, auction_impounded);
			}
		}
		
	}
	
    /**
     * Clears the world group's live section, then promotes the first queued entry under
     * queued.<group> to a live auction keyed by its owner's UUID. It broadcasts the auction,
     * deletes the queued entry and saves the auctions file. If nothing is queued, only the clear
     * happens here and nothing is saved.
     */
    private void createAuctionFromQueue(String worldGroup) {
    	Functions funcs = new Functions();
		Main.pl.getAuctions().set(worldGroup, null);
		
		List<Integer> auction_in_group = new ArrayList<>();
    	
    	// A missing queued section, or any key that is not an integer, ends the scan through the
    	// catch, keeping the numbers already collected.
    	try {
			for (String queuedAucNum : Main.pl.getAuctions().getConfigurationSection("queued." + worldGroup).getKeys(false)) {
					auction_in_group.add(Integer.parseInt(queuedAucNum));
			}
		} catch (Exception e) {
			// no queued auctions in this world group
		}
        
    	if (!auction_in_group.isEmpty()) {
        	// The first key in the section's own order is taken. For example, keys 3 then 5 yield
        	// 3.
        	int queuedAucNum = auction_in_group.get(0);
  			
        	String owner = Main.pl.getAuctions().getString("queued." + worldGroup + "." + queuedAucNum + ".Owner");
        	ItemStack is = Main.pl.getAuctions().getItemStack("queued." + worldGroup + "." + queuedAucNum + ".ItemStack");
              		
    		// A new auction always starts with the configured maxTime, a currentBid of 0.0 and the
    		// NONE bidder sentinel, whatever the queued entry held.
    		Integer timeLeft = Main.pl.getSettings().getInt("maxTime");
    		String ownerName = Main.pl.getAuctions().getString("queued." + worldGroup + "." + queuedAucNum + ".OwnerName");
			Double price = Main.pl.getAuctions().getDouble("queued." + worldGroup + "." + queuedAucNum + ".price");
			Double increment = Main.pl.getAuctions().getDouble("queued." + worldGroup + "." + queuedAucNum + ".increment");
			Double autowin = Main.pl.getAuctions().getDouble("queued." + worldGroup + "." + queuedAucNum + ".autowin");
		
    		// The live entry is keyed by the owner's UUID string, which imp and Info later read
    		// back as the auction key.
    		Main.pl.getAuctions().set(worldGroup + "." + owner + ".ItemStack", is);
    		Main.pl.getAuctions().set(worldGroup + "." + owner + ".TimeLeft", timeLeft);
    		Main.pl.getAuctions().set(worldGroup + "." + owner + ".currentBid", 0.0);
    		Main.pl.getAuctions().set(worldGroup + "." + owner + ".price", price);
    		Main.pl.getAuctions().set(worldGroup + "." + owner + ".increment", increment);
    		Main.pl.getAuctions().set(worldGroup + "." + owner + ".autowin", autowin);
    		
    		Main.pl.getAuctions().set(worldGroup + "." + owner + ".lastBidder", "NONE"); // holds uuid of last bidder
    		Main.pl.getAuctions().set(worldGroup + "." + owner + ".Owner", owner); // holds uuid of the owner
    		
    		String lore = "";
    		String enchants = "";
    		String displayname = "";
    		// The plain material name is used whenever there is no custom display name, with or
    		// without item meta.
    		if (is.hasItemMeta()) {
    			if (is.getItemMeta().hasDisplayName()) {
    				displayname = is.getItemMeta().getDisplayName();
    			} else {
    				displayname = getFriendlyName(is);
    			}
    			if (is.getItemMeta().hasLore()) {
    				for (String LoreLine : is.getItemMeta().getLore()) {
    					lore = lore + LoreLine + "\n";
    				}
    			}
    			if (is.getItemMeta().hasEnchants()) {
    				for (Enchantment enchant : is.getItemMeta().getEnchants().keySet()) {
    					// Each enchantment becomes a dark-gray line with its namespaced key and
    					// level. For example, sharpness at level 3 gives &8minecraft:sharpness 3.
    					enchants = enchants + "&8" + enchant.getKey().toString() + " " + is.getItemMeta().getEnchants().get(enchant) + "\n";
    				}
    			}
    		} else {
    			displayname = getFriendlyName(is);
    		}

    		funcs.broadCastPeople(returnComponent(ownerName, displayname, lore, enchants, is, price, increment, autowin));
    		
    		// The queued entry is removed only after its data has been copied and broadcast, so an
    		// exception above leaves it in the queue.
    		Main.pl.getAuctions().set("queued." + worldGroup + "." + queuedAucNum, null); // delete this used queued auction
			
    		try {
				// Saving persists the cleared section, the new live auction and the removed queue
				// entry together. An IOException is only printed, and the in-memory config stays
				// changed.
				Main.pl.getAuctions().save(Main.pl.getAuctionsFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
    	}	
    }
	
	/**
	 * Turns the material enum name into title case. DIAMOND_SWORD becomes diamond_sword, then
	 * diamond sword, then Diamond Sword once each word is capitalised and the trailing space is
	 * trimmed.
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
	 * Builds the start broadcast from three joined parts: the auction_start_1 text, the item part
	 * carrying a hover, and auction_start_2 followed by the increment line and, when set, the
	 * autowin line. {auctioneer} is filled before replacePrefix runs and {price} after it.
	 */
	private TextComponent returnComponent(String ownerName, String displayname, String lore, String enchants, ItemStack is, Double price, Double increment, Double autowin) {
		Functions funcs = new Functions();
		
		String auction_start_1 = Main.pl.getLanguage().getString("auction_start_1");
		auction_start_1 = auction_start_1.replaceAll("\\{auctioneer\\}", ownerName);
		auction_start_1 = funcs.replacePrefix(auction_start_1);
		auction_start_1 = auction_start_1.replaceAll("\\{price\\}", price.toString());
		
		String auction_start_2 = Main.pl.getLanguage().getString("auction_start_2");
		auction_start_2 = auction_start_2.replaceAll("\\{auctioneer\\}", ownerName);
		auction_start_2 = funcs.replacePrefix(auction_start_2);
		auction_start_2 = auction_start_2.replaceAll("\\{price\\}", price.toString());
		
		String incrementLang = Main.pl.getLanguage().getString("increment");
		
		String autowinLang = Main.pl.getLanguage().getString("autowin");

		// A stored increment of 0 means none was given, so the base_increment setting is shown
		// instead. For example, increment 0.0 with base_increment 5.0 puts 5.0 into the text.
		if (increment != 0) {
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		} else {
			increment = Main.pl.getSettings().getDouble("base_increment");
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		}
		
		if (autowin != 0) {
			autowinLang = autowinLang.replaceAll("\\{autowin\\}", autowin.toString());
		}
		
		TextComponent main = new TextComponent( ChatColor.translateAlternateColorCodes('&', auction_start_1));
		TextComponent sub_item = new TextComponent(ChatColor.translateAlternateColorCodes('&', Main.pl.getLanguage().getString("itemName_format") + is.getAmount() + " " + displayname));
		TextComponent main_suf = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_start_2));
		
		main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', incrementLang));
		
		// An autowin of 0 means none was set, so its line is left out entirely.
		if (autowin != 0) {
			main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', autowinLang));
		}
		
		// A newline goes before the non-empty lore and enchantment blocks so each starts on its
		// own line under the name in the hover.
		if (lore != "") {lore = "\n" + lore;}
		if (enchants != "") {enchants = "\n" +  enchants;}
		sub_item.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(ChatColor.translateAlternateColorCodes('&', displayname+lore+enchants))));
		
		main.addExtra(sub_item);
		main.addExtra(main_suf);
		return main;
	}
	
}

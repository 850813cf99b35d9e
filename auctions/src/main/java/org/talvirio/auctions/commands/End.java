/*
 * Ends the running auction of a player's world group when its owner asks and pays an end fee, then
 * delivers the item and settles payment. The command method checks state, ownership and balance,
 * calls the four-argument endAuction, wipes the group's section, saves the auctions file and
 * promotes the first queued auction of the group. An online player in the same world group gets
 * the item dropped at their location, and anyone else has it stored through Functions. Broadcasts
 * skip players whose UUID is in the toggledPlayers setting. All state lives in Main.pl's auctions,
 * settings and language configs.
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

public class End {
	/**
	 * Entry point for the end command, checking in order for a running auction, ownership and then
	 * the fee, and replying with no_auction, not_your_auction or not_enough_money_to_end when a
	 * check fails.
	 */
	public void endAuction(Player p){
		Functions funcs = new Functions();
		String worldGroup = funcs.getWorldGroup(p);
		if(funcs.isRunningAuction(worldGroup)){
			UUID pUUID = p.getUniqueId();
			UUID ownerUUID = null;
			String auctionId = null;
			// only the first auction of the group is considered
			for (String auction : Main.pl.getAuctions().getConfigurationSection(worldGroup).getKeys(false)) {
			    auctionId = auction;
			    String ownerUUIDStr = Main.pl.getAuctions().getString(worldGroup + "." + auction + ".Owner");
			    // An Owner value that is missing or not a UUID string makes fromString throw.
			    ownerUUID = UUID.fromString(ownerUUIDStr);
			    break;
			}
			// If the group section has no keys, ownerUUID stays null, equals returns false and the
			// player gets not_your_auction.
			if(pUUID.equals(ownerUUID)){
				// A missing auction_end_cost key reads as 0.0, so ending would cost nothing.
				Double costs = Main.pl.getSettings().getDouble("auction_end_cost");
				// The balance only has to equal the fee, so a balance of 50 against a cost of 50
				// passes and 49.99 does not.
				if(Main.pl.getEconomy().getBalance(p) >= costs){
					Main.pl.getEconomy().withdrawPlayer(p, costs);
					String uuidStrWinner = Main.pl.getAuctions().getString(worldGroup + "." + auctionId + ".lastBidder");
					ItemStack is = Main.pl.getAuctions().getItemStack(worldGroup + "." + auctionId + ".ItemStack");
					// Winner and item are read first because the next line clears the section that
					// endAuction still reads Owner and currentBid from.
					endAuction(uuidStrWinner, worldGroup, auctionId, is);
					// Removing the whole group key drops every auction under it, not only
					// auctionId.
					Main.pl.getAuctions().set(worldGroup, null);
					try {
						Main.pl.getAuctions().save(Main.pl.getAuctionsFile());
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Runs after the save, and createAuctionFromQueue saves again if it promotes a
					// queued entry.
					createAuctionFromQueue(worldGroup);
				} else {
					String not_enough_money_to_end = Main.pl.getLanguage().getString("not_enough_money_to_end");
					not_enough_money_to_end = funcs.replacePrefix(not_enough_money_to_end);
					funcs.msg(p, not_enough_money_to_end);
				}
			} else {
				String not_your_auction = Main.pl.getLanguage().getString("not_your_auction");
				not_your_auction = funcs.replacePrefix(not_your_auction);
				funcs.msg(p, not_your_auction);
			}
		} else {
			String no_auction = Main.pl.getLanguage().getString("no_auction");
			no_auction = funcs.replacePrefix(no_auction);
			funcs.msg(p, no_auction);
		}
	}
	/**
	 * Settles an auction whose data still sits under worldGroup.auction, where uuidStrWinner is a
	 * UUID string or "NONE" in any case. With no bidder it announces nobody_won, returns the item
	 * to the owner and returns early with no payment. Otherwise it delivers the item to the
	 * winner, announces the result and deposits currentBid to the owner.
	 */
	public void endAuction(String uuidStrWinner, String worldGroup, String auction, ItemStack is){
		Functions funcs = new Functions();
		if(uuidStrWinner.equalsIgnoreCase("NONE")){
			String nobody_won = Main.pl.getLanguage().getString("nobody_won");
			nobody_won = funcs.replacePrefix(nobody_won);
			// The opt-out list is rebuilt from settings on each call, and every entry must parse
			// as a UUID or fromString throws.
			List<UUID> toggled = new ArrayList<>();
			for(String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")){
				UUID uuid = UUID.fromString(uuidStr);
				toggled.add(uuid);
			}
			for(Player p : Bukkit.getOnlinePlayers()){
				UUID uuid = p.getUniqueId();
				if(!toggled.contains(uuid)){
					funcs.msg(p, nobody_won);
				}
			}
			// Searches the online players for the owner, dropping the item with a level-up sound
			// if they are in this world group and otherwise storing it and sending items_stored.
			for(Player p : Bukkit.getOnlinePlayers()){
	    		String owner = Main.pl.getAuctions().getString(worldGroup + "." + auction + ".Owner");
	    		UUID uuid = UUID.fromString(owner);
		    	if(p.getUniqueId().equals(uuid)){
		    		if(funcs.getWorldGroup(p).equals(worldGroup)){
						World world = p.getWorld();
						world.dropItem(p.getLocation(), is);
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
		    		} else {
						funcs.storeItems(worldGroup, owner, is);
						String items_stored = Main.pl.getLanguage().getString("items_stored");
						items_stored = funcs.replacePrefix(items_stored);
						funcs.msg(p, items_stored);
		    		}
		    	}
	    	}
			// An owner who is offline gets the item stored to claim.
			String owner = Main.pl.getAuctions().getString(worldGroup + "." + auction + ".Owner");
			if(Bukkit.getPlayer(UUID.fromString(owner)) == null){
				funcs.storeItems(worldGroup, owner, is);
			}
			// Returning here skips the deposit at the end, so an unsold auction pays the owner
			// nothing.
			return;
		} else {
			UUID winner = UUID.fromString(uuidStrWinner);
			// Records whether the loop found the winner online, and if it did not, the item is
			// stored and offline_player_won is broadcast instead.
			Boolean isOnline = false;
	    	for(Player p : Bukkit.getOnlinePlayers()){
	    		if(p.getUniqueId().equals(winner)){
	    			isOnline = true;
	    			// The drop happens in the winner's current world at their location, so it
	    			// reaches them only when they are in the auction's world group.
	    			if(funcs.getWorldGroup(p).equals(worldGroup)){
	    				World world = p.getWorld();
						world.dropItem(p.getLocation(), is);
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
						String player_won = Main.pl.getLanguage().getString("player_won");
						player_won = funcs.replacePrefix(player_won);
						player_won = player_won.replaceAll("\\{winner\\}", p.getName());
						List<UUID> toggled = new ArrayList<>();
						for(String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")){
							UUID uuid = UUID.fromString(uuidStr);
							toggled.add(uuid);
						}
						for(Player onlinePlayer : Bukkit.getOnlinePlayers()){
							UUID uuid = onlinePlayer.getUniqueId();
							if(!toggled.contains(uuid)){
								funcs.msg(onlinePlayer, player_won);
							}
						}
	    			} else {
	    				// Storage is keyed by group and winner UUID; a second stored item for the
	    				// same pair is added beside the first.
	    				funcs.storeItems(worldGroup, uuidStrWinner, is);
	    				String player_won = Main.pl.getLanguage().getString("player_won");
	    				// This resolves the same online player p, who receives the items_stored
	    				// notice after the group broadcast.
	    				Player winnerPlayer = Bukkit.getPlayer(winner);
	    				String items_stored = Main.pl.getLanguage().getString("items_stored");
	    				items_stored = funcs.replacePrefix(items_stored);
	    				player_won = funcs.replacePrefix(player_won);
	    				player_won = player_won.replaceAll("\\{winner\\}", p.getName());
	    				List<UUID> toggled = new ArrayList<>();
	    				for(String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")){
		    				UUID uuid = UUID.fromString(uuidStr);
							toggled.add(uuid);
						}
	    				for(Player onlinePlayer : Bukkit.getOnlinePlayers()){
							UUID uuid = onlinePlayer.getUniqueId();
							if(!toggled.contains(uuid)){
								funcs.msg(onlinePlayer, player_won);
							}
						}
	    				funcs.msg(winnerPlayer, items_stored);
	    			}
	    			// Only one online player can match the winner UUID, so the search stops here.
	    			break;
	    		}
	    	}
	    	
			if(!isOnline){
				funcs.storeItems(worldGroup, uuidStrWinner, is);
				String offline_player_won = Main.pl.getLanguage().getString("offline_player_won");
				offline_player_won = funcs.replacePrefix(offline_player_won);
				List<UUID> toggled = new ArrayList<>();
				for(String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")){
    				UUID uuid = UUID.fromString(uuidStr);
					toggled.add(uuid);
				}
				for(Player p : Bukkit.getOnlinePlayers()){
					UUID uuid = p.getUniqueId();
					if(!toggled.contains(uuid)){
						funcs.msg(p, offline_player_won);
					}
				}
			}
		}
		// This is reached only when there was a winner, and it pays the owner through an
		// OfflinePlayer so the deposit works whether or not they are online, e.g. a final bid of
		// 120.0 deposits 120.0.
		UUID uuidOwner = UUID.fromString(Main.pl.getAuctions().getString(worldGroup + "." + auction + ".Owner"));
		Double currentBid = Main.pl.getAuctions().getDouble(worldGroup + "." + auction + ".currentBid");
		OfflinePlayer offPl = Bukkit.getOfflinePlayer(uuidOwner);
		Main.pl.getEconomy().depositPlayer(offPl, currentBid);
	}
	/**
	 * Promotes one queued auction of the group into the live slot, broadcasts its start and
	 * deletes it from the queue. Queue keys under queued.<group> are parsed as integers, and the
	 * first key in config order is taken, not the smallest number.
	 */
	private void createAuctionFromQueue(String worldGroup) {
		Functions funcs = new Functions();
		Main.pl.getAuctions().set(worldGroup, null);
		List<Integer> auction_in_group = new ArrayList<>();
		// When queued.<group> is absent, getConfigurationSection returns null and the exception is
		// swallowed, leaving the list empty so nothing is promoted. A non-numeric key stops
		// parsing at that key.
		try {
			for (String queuedAucNum : Main.pl.getAuctions().getConfigurationSection("queued."+worldGroup).getKeys(false)) {
			    auction_in_group.add(Integer.parseInt(queuedAucNum));
			}
		} catch (Exception e) {
			
		}
		if(!auction_in_group.isEmpty()){
			int queuedAucNum = auction_in_group.get(0);
			String owner = Main.pl.getAuctions().getString("queued."+worldGroup+"."+queuedAucNum+".Owner");
			ItemStack is = Main.pl.getAuctions().getItemStack("queued."+worldGroup+"."+queuedAucNum+".ItemStack");
			// A promoted auction always starts with the full maxTime from settings.
			Integer timeLeft = Main.pl.getSettings().getInt("maxTime");
			String ownerName = Main.pl.getAuctions().getString("queued."+worldGroup+"."+queuedAucNum+".OwnerName");
			Double price = Main.pl.getAuctions().getDouble("queued."+worldGroup+"."+queuedAucNum+".price");
			Double increment = Main.pl.getAuctions().getDouble("queued."+worldGroup+"."+queuedAucNum+".increment");
			Double autowin = Main.pl.getAuctions().getDouble("queued."+worldGroup+"."+queuedAucNum+".autowin");
			
			// The live auction is keyed by the owner's UUID string under the group, with
			// currentBid 0.0 and lastBidder "NONE", which endAuction reads as no winner.
			Main.pl.getAuctions().set(worldGroup + "." + owner + ".ItemStack", is);
			Main.pl.getAuctions().set(worldGroup + "." + owner + ".TimeLeft", timeLeft);
			Main.pl.getAuctions().set(worldGroup + "." + owner + ".currentBid", 0.0);
			Main.pl.getAuctions().set(worldGroup + "." + owner + ".price", price);
			Main.pl.getAuctions().set(worldGroup + "." + owner + ".increment", increment);
			Main.pl.getAuctions().set(worldGroup + "." + owner + ".autowin", autowin);
			Main.pl.getAuctions().set(worldGroup + "." + owner + ".lastBidder", "NONE");
			Main.pl.getAuctions().set(worldGroup + "." + owner + ".Owner", owner);

			String lore = "";
			String enchants = "";
			String displayname = "";
			// Hover text comes from the item meta: the custom display name or else a name derived
			// from the material, each lore line with a newline, and for each enchantment a
			// dark-gray (&8) line holding its key and level.
			if(is.hasItemMeta()){
				if(is.getItemMeta().hasDisplayName()){
					displayname = is.getItemMeta().getDisplayName();
				} else {
					displayname = getFriendlyName(is);
				}
				if(is.getItemMeta().hasLore()){
					for(String LoreLine : is.getItemMeta().getLore()){
						lore = lore + LoreLine + "\n";
					}
				}
				if (is.getItemMeta().hasEnchants()) {
				    for (Enchantment enchant : is.getItemMeta().getEnchants().keySet()) {
				        enchants = enchants + "&8" + enchant.getKey().toString() + " " + is.getItemMeta().getEnchants().get(enchant) + "\n";
				    }
				}
			} else {
				displayname = getFriendlyName(is);
			}
			TextComponent main = returnComponent(ownerName, displayname, lore, enchants, is, price, increment, autowin);
			funcs.broadCastPeople(main);
			
			// The queue entry is removed only after the live auction has been written, and one
			// save then persists both changes.
			Main.pl.getAuctions().set("queued." + worldGroup + "." + queuedAucNum, null);
			try {
				Main.pl.getAuctions().save(Main.pl.getAuctionsFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Turns a material constant into title-case words, e.g. DIAMOND_SWORD becomes "diamond sword"
	 * and then "Diamond Sword".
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
		return output.trim();
	}
	/**
	 * Builds the broadcast chat line from three parts: auction_start_1, then the amount and name
	 * with a hover showing name, lore and enchantments, then auction_start_2 followed by the
	 * increment text and, when set, the autowin text. The {auctioneer} and {price} placeholders
	 * are filled, and & colour codes are translated in each part.
	 */
	private TextComponent returnComponent(String ownerName, String displayname, String lore, String enchants, ItemStack is, Double price, Double increment, Double autowin){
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
		// A stored increment of 0 means none was set, so base_increment is shown instead, e.g.
		// increment 0.0 with base_increment 5.0 shows 5.0.
		if(increment != 0){
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		} else {
			increment = Main.pl.getSettings().getDouble("base_increment");
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		}
		// An autowin of 0 means no autowin, and its text is then left out of the message.
		if(autowin != 0){
			autowinLang = autowinLang.replaceAll("\\{autowin\\}", autowin.toString());
		}

		TextComponent main = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_start_1));
		TextComponent sub_item = new TextComponent(ChatColor.translateAlternateColorCodes('&', Main.pl.getLanguage().getString("itemName_format") + is.getAmount() + " " + displayname));
		TextComponent main_suf = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_start_2));
		main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', incrementLang));
		if(autowin != 0){
			main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', autowinLang));
		}
		// The leading newline places the lore and enchantment blocks on lines below the display
		// name in the hover.
		if(lore != ""){
			lore = "\n" + lore;
		}
		if(enchants != ""){
			enchants = "\n" + enchants;
		}
		sub_item.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(ChatColor.translateAlternateColorCodes('&',displayname + lore + enchants))));
		main.addExtra(sub_item);
		main.addExtra(main_suf);
		return main;
	}
}

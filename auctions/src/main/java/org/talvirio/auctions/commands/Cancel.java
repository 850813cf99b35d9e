/*
 * Ends the running auction of a player's world group at the owner's request, then starts the next
 * queued auction. cancelAuction charges the owner the configured cancel cost. endAuction then
 * refunds the highest bid to its bidder and returns the item, dropping it at the owner's feet or
 * putting it in storage when they are in another group. After the group's entry is cleared and the
 * auctions file saved, createAuctionFromQueue promotes the first queued entry into a live auction
 * and broadcasts it as a hoverable chat component. All state lives in the plugin's auctions,
 * settings, language and storage configurations, reached through pl.
 */
package org.talvirio.auctions.commands;

import static org.talvirio.auctions.main.Main.pl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.talvirio.auctions.functions.Functions;

public class Cancel {
	
	public void cancelAuction(Player p) {
		Functions funcs = new Functions();
		
		String worldGroup = funcs.getWorldGroup(p);
		
		if (funcs.isRunningAuction(worldGroup)) {
			UUID pUUID = p.getUniqueId();
			
			UUID ownerUUID = null;
			String auctionId = null;
			// Only the first key is read and taken as the auction id, with its Owner field parsed;
			// if the section has no keys, ownerUUID stays null and the ownership check below
			// fails.
			for (String auction : pl.getAuctions().getConfigurationSection(worldGroup).getKeys(false)) {
				auctionId = auction;
				String ownerUUIDStr = pl.getAuctions().getString(worldGroup+"."+auction+".Owner");
				ownerUUID = UUID.fromString(ownerUUIDStr);
				break;
			}
			if (pUUID.equals(ownerUUID)) {
				// The cost is charged before anything is undone; a balance exactly equal to the
				// cost is enough, so a cost of 50.0 with a balance of 50.0 passes.
				Double costs = pl.getSettings().getDouble("auction_cancel_cost");
				if (pl.getEconomy().getBalance(p) >= costs) {
					pl.getEconomy().withdrawPlayer(p, costs);
					
					// lastBidder holds a player UUID string, or NONE when nobody has bid;
					// endAuction branches on that value.
					String uuidStrWinner = pl.getAuctions().getString(worldGroup+"."+auctionId+".lastBidder");
					ItemStack is = pl.getAuctions().getItemStack(worldGroup+"."+auctionId+".ItemStack");		

					// End the auction (this also returns the money to the last bidder and gives the owner his item (stack))
					endAuction(uuidStrWinner, worldGroup, auctionId, is);
					
					// Remove the running auction (it will see that the auction ended, because the file will be empty)
					pl.getAuctions().set(worldGroup, null);
					// Saving here keeps the cleared group on disk even when the queue turns out
					// empty and createAuctionFromQueue saves nothing.
					try {
						pl.getAuctions().save(pl.getAuctionsFile());
					} catch (IOException e) {
						e.printStackTrace();
					}	
					createAuctionFromQueue(worldGroup);

				}else {
					String not_enough_money_to_end = pl.getLanguage().getString("not_enough_money_to_end");
					not_enough_money_to_end = funcs.replacePrefix(not_enough_money_to_end);
					funcs.msg(p, not_enough_money_to_end);
				}

			}else {
				String not_your_auction = pl.getLanguage().getString("not_your_auction");
				not_your_auction = funcs.replacePrefix(not_your_auction);
				funcs.msg(p, not_your_auction);
			}
		}else {
			String no_auction = pl.getLanguage().getString("no_auction");
			no_auction = funcs.replacePrefix(no_auction);
			funcs.msg(p, no_auction);
		}
	}
	
	/**
	 * Settles a cancelled auction. With no bidder, the cancellation notice goes to every online
	 * player not listed in toggledPlayers. Otherwise the stored currentBid is paid back to the
	 * last bidder. In both branches the item is handed only to an online player whose UUID matches
	 * the owner.
	 */
	public void endAuction(String uuidStrWinner, String worldGroup, String auction, ItemStack is) {
		Functions funcs = new Functions();
		
		String owner = pl.getAuctions().getString(worldGroup+"."+auction+".Owner");
		OfflinePlayer offPl = Bukkit.getOfflinePlayer(UUID.fromString(owner));
		String auction_canceled = pl.getLanguage().getString("auction_canceled");
		auction_canceled = funcs.replacePrefix(auction_canceled);
		// {auctioneer} takes the owner's last known name from the offline player record.
		auction_canceled = auction_canceled.replaceAll("\\{auctioneer\\}", offPl.getName());
		
		if (uuidStrWinner.equalsIgnoreCase("NONE")) {
			List<UUID> toggled = new ArrayList<UUID>();
			for (String uuidStr : pl.getSettings().getStringList("toggledPlayers")) {
				UUID uuid = UUID.fromString(uuidStr);
				toggled.add(uuid);
			}
			for (Player p : Bukkit.getOnlinePlayers()) {
				UUID uuid = p.getUniqueId();
				if (!toggled.contains(uuid)) {
					funcs.msg(p, auction_canceled);
				}
			}
			for (Player p : Bukkit.getOnlinePlayers()) {
				UUID uuid = UUID.fromString(owner);
	        	if (p.getUniqueId().equals(uuid)) {
	        		// The item is dropped in the world only if the owner stands in the auction's
	        		// group; otherwise it is kept for that group so it can be claimed there later.
	        		if (funcs.getWorldGroup(p).equals(worldGroup)) {
	        			World world = p.getWorld();
	        			world.dropItem(p.getLocation(), is);
	        			p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
	        		}else {
						// Storage holds the stacks per owner per group; this one is added to any
						// still unclaimed there.
						funcs.storeItems(worldGroup, owner, is);
						String items_stored = pl.getLanguage().getString("items_stored");
						items_stored = funcs.replacePrefix(items_stored);
						funcs.msg(p, items_stored);
	        		}
	        	}					
			}
			
		}else {
			UUID winner = UUID.fromString(uuidStrWinner);
			OfflinePlayer winnerPl = Bukkit.getOfflinePlayer(winner);
			// Bid withdraws the full bid when it is placed and stores it as currentBid, so
			// depositing currentBid restores the bidder's balance in full.
			Double currentBid = pl.getAuctions().getDouble(worldGroup+"."+auction+".currentBid");
			pl.getEconomy().depositPlayer(winnerPl, currentBid);
			for (Player p : Bukkit.getOnlinePlayers()) {
				UUID uuid = UUID.fromString(owner);
	        	if (p.getUniqueId().equals(uuid)) {
	        		if (funcs.getWorldGroup(p).equals(worldGroup)) {
	        			World world = p.getWorld();
	        			world.dropItem(p.getLocation(), is);
	        			p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
	        		}else {
						// p matches the owner here, so this stores under the same key as the
						// no-bidder branch.
						funcs.storeItems(worldGroup, p.getUniqueId().toString(), is);
						String items_stored = pl.getLanguage().getString("items_stored");
						items_stored = funcs.replacePrefix(items_stored);
						funcs.msg(p, items_stored);
	        		}
	        	}
				
			}		
		}
	}
	
	private void createAuctionFromQueue(String worldGroup) {
		Functions funcs = new Functions();
		
		// Remove the running auction (it will see that the auction ended, because the file will be empty)
		pl.getAuctions().set(worldGroup, null);
		
		// Retrieve all the items that have to be auctioned out
		List<Integer> auction_in_group = new ArrayList<Integer>();
		// A missing queued section or a key that is not an integer throws here; the exception is
		// swallowed, so the list keeps whatever was parsed before and may stay empty.
		try {
			for (String queuedAucNum : 	pl.getAuctions().getConfigurationSection("queued."+worldGroup).getKeys(false)) {
				auction_in_group.add(Integer.parseInt(queuedAucNum));
			}
		} catch (Exception e) {	}
		
		
		if (!auction_in_group.isEmpty()) {
			// Only handle one at the time, so don't use a for loop here. 
			int queuedAucNum = auction_in_group.get(0);
			
			// The queued entry's Owner value becomes the key of the new auction under the group.
			String owner = pl.getAuctions().getString("queued."+worldGroup+"."+queuedAucNum+".Owner");
			ItemStack is = pl.getAuctions().getItemStack("queued."+worldGroup+"."+queuedAucNum+".ItemStack");
			// The promoted auction starts with the configured maxTime rather than with a stored
			// time.
			Integer timeLeft = pl.getSettings().getInt("maxTime");
			String ownerName = pl.getAuctions().getString("queued."+worldGroup+"."+queuedAucNum+".OwnerName");
			Double price = pl.getAuctions().getDouble("queued."+worldGroup+"."+queuedAucNum+".price");
			Double increment = pl.getAuctions().getDouble("queued."+worldGroup+"."+queuedAucNum+".increment");
			Double autowin = pl.getAuctions().getDouble("queued."+worldGroup+"."+queuedAucNum+".autowin");
			
			// Run the new auction
			pl.getAuctions().set(worldGroup+"."+owner+".ItemStack", is);
			pl.getAuctions().set(worldGroup+"."+owner+".TimeLeft", timeLeft);
			pl.getAuctions().set(worldGroup+"."+owner+".currentBid", 0.0);
			pl.getAuctions().set(worldGroup+"."+owner+".price", price);
			pl.getAuctions().set(worldGroup+"."+owner+".increment", increment);
			pl.getAuctions().set(worldGroup+"."+owner+".autowin", autowin);
			// currentBid 0.0 with lastBidder NONE marks an auction without bids; Bid then asks for
			// the starting price instead of currentBid plus increment.
			pl.getAuctions().set(worldGroup+"."+owner+".lastBidder", "NONE");
			pl.getAuctions().set(worldGroup+"."+owner+".Owner", owner);
			
			String lore = "";
			String enchants = "";
			String displayname = "";
			// Without a custom display name the material name is prettified; lore lines and
			// enchantments are each joined with trailing newlines for the hover text.
			if (is.hasItemMeta()) {
				if (is.getItemMeta().hasDisplayName()) {
					displayname = is.getItemMeta().getDisplayName();
				}else {
					displayname = getFriendlyName(is);
				}
				if (is.getItemMeta().hasLore()) {
					for (String LoreLine : is.getItemMeta().getLore()) {
						lore = lore+LoreLine+"\n";
					}
				}
				if (is.getItemMeta().hasEnchants()) {
					for (Enchantment enchant : is.getItemMeta().getEnchants().keySet()) {
						// Each enchantment line shows its namespaced key and level in dark gray,
						// for example &8minecraft:sharpness 5.
						enchants = enchants + "&8" + enchant.getKey().toString() + " " + is.getItemMeta().getEnchants().get(enchant) + "\n"; 
					}
				}
			}else {
				displayname = getFriendlyName(is);
			}	
			funcs.broadCastPeople(returnComponent(ownerName, displayname, lore, enchants, is, price, increment, autowin));
			
			// The queued entry is removed only after the auction has been written, and the single
			// save below keeps both changes.
			pl.getAuctions().set("queued."+worldGroup+"."+queuedAucNum, null);
			try {
				pl.getAuctions().save(pl.getAuctionsFile());
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Turns a material constant into title-case words: DIAMOND_SWORD becomes diamond sword, splits
	 * into diamond and sword, and returns Diamond Sword.
	 */
	private String getFriendlyName(ItemStack is) {
		String name = is.getType().toString(); 
		String output = "";
		name = name.toLowerCase();
		name = name.replaceAll("_", " ");
		
		String[] words = name.split("\\W+");
		
		for (String word : words) {
			word = word.substring(0, 1).toUpperCase()+word.substring(1) + " ";
			output = output + word;
		}	
		return output.trim();
	}
	
	
	
	/**
	 * Builds the announcement as three joined parts: auction_start_1, then the item as amount plus
	 * name with a hover tooltip, then auction_start_2 followed by the increment text and, when
	 * set, the autowin text.
	 */
	private TextComponent returnComponent(String ownerName, String displayname, String lore, String enchants, ItemStack is, Double price, Double increment, Double autowin) {
		// Replace, prefix, etc.
		Functions funcs = new Functions();
		String auction_start_1 = pl.getLanguage().getString("auction_start_1");
		auction_start_1 = auction_start_1.replaceAll("\\{auctioneer\\}", ownerName);
		auction_start_1 = funcs.replacePrefix(auction_start_1);
		auction_start_1 = auction_start_1.replaceAll("\\{price\\}", price.toString());

		
		String auction_start_2 = pl.getLanguage().getString("auction_start_2");
		auction_start_2 = auction_start_2.replaceAll("\\{auctioneer\\}", ownerName);
		auction_start_2 = funcs.replacePrefix(auction_start_2);
		auction_start_2 = auction_start_2.replaceAll("\\{price\\}", price.toString());
				
		String incrementLang = pl.getLanguage().getString("increment");
		String autowinLang = pl.getLanguage().getString("autowin");
		
		// An increment of 0 stands for base_increment, matching how Bid computes the minimum bid,
		// so the announced value is the one enforced.
		if (increment != 0.0) {
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		}else {
			increment = pl.getSettings().getDouble("base_increment");
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		}
		
		// An autowin of 0 means none, and its text is then left out of the message.
		if (autowin != 0.0) {
			autowinLang = autowinLang.replaceAll("\\{autowin\\}", autowin.toString());
		}
		
		TextComponent main = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_start_1));
		TextComponent sub_item = new TextComponent(ChatColor.translateAlternateColorCodes('&', pl.getLanguage().getString("itemName_format") + is.getAmount() + " " + displayname));
		TextComponent main_suf = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_start_2));
		
		main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', incrementLang));
		if (autowin != 0.0) {
			main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', autowinLang));
		}
		
		// A leading newline puts the lore and the enchantments on their own lines under the name
		// in the tooltip.
		if (lore != "") {
			lore = "\n" + lore;
		}
		
		if (enchants != "") {
			enchants = "\n" + enchants;
		}

		// Only sub_item carries the hover, so hovering the item name shows its name, lore and
		// enchantments with & color codes translated.
		sub_item.setHoverEvent(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{
                        new Text(ChatColor.translateAlternateColorCodes('&', displayname + lore + enchants))}
                ));
		
		main.addExtra(sub_item);
		main.addExtra(main_suf);
		
		return main;
	}
}

/*
 * Runs a once-per-second countdown over the auctions in the plugin's auctions configuration, where
 * each top-level key except "queued" is a world group holding auctions keyed by owner. Each tick
 * reads an auction's item, bids and TimeLeft. It ends the auction when the last bid has reached a
 * positive autowin price or when TimeLeft has reached zero. Otherwise it broadcasts a countdown
 * with a hover box at 10 and at 5 to 1 seconds, then decrements TimeLeft. Ending an auction hands
 * the item to the winner or owner, pays a winning bid to the owner, clears the group, saves the
 * file and promotes the first entry under queued.<group> into a new announced auction.
 */
package org.talvirio.auctions.timer;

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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.main.Main;

public class Timer {
	/**
	 * Handle of the repeating task created by startTimer; it stays null until startTimer runs, and
	 * cancelling it stops every countdown.
	 */
	public BukkitTask id;

	Functions funcs = new Functions();
	
	public void startTimer() {

		// runTaskTimer with delay 0 and period 20 ticks runs the body at once and then every 20
		// ticks, one second at the server's normal rate, so TimeLeft counts seconds.
		id = new BukkitRunnable() {

			@Override
			public void run() {
				// getKeys(false) returns only direct children, so this loop sees the group names
				// and the inner loop reads each group's auction keys.
				for (String group : Main.pl.getAuctions().getConfigurationSection("").getKeys(false)) {
					// The queue sits beside the groups but holds waiting auctions, which must not
					// count down.
					if(group.equals("queued")) {
						continue;
					}
					for (String auction : Main.pl.getAuctions().getConfigurationSection(group).getKeys(false)) {
						ItemStack is = Main.pl.getAuctions().getItemStack(group + "." + auction + ".ItemStack");
						Double autowin = Main.pl.getAuctions().getDouble(group + "." + auction + ".autowin");
						String lastBidder = Main.pl.getAuctions().getString(group + "." + auction + ".lastBidder");
						// A positive autowin with at least one bid ends the auction early once
						// currentBid reaches it; e.g. autowin 100 and currentBid 100 ends here
						// even with TimeLeft 30. An autowin of 0, which getDouble also returns for
						// a missing key, turns this off.
						if (autowin > 0 && !lastBidder.equalsIgnoreCase("NONE")) {
							Double lastBid = Main.pl.getAuctions().getDouble(group + "." + auction + ".currentBid");
							if (lastBid >= autowin) {
								// endAuction reads Owner and currentBid from the group's section,
								// so it has to run before the group is cleared on the next line.
								endAuction(lastBidder, group, auction, is);
								Main.pl.getAuctions().set(group, null);
								try {
									Main.pl.getAuctions().save(Main.pl.getAuctionsFile());
								} catch (IOException e) {
									e.printStackTrace();
								}
								// createAuctionFromQueue clears the group again and starts the
								// next queued auction for this group, if there is one.
								createAuctionFromQueue(group);
								// Leaves this group's auction loop because its section has just
								// been removed.
								break;
							}
						}
						// Name, lore and enchant text are rebuilt on every tick for the
						// countdown's hover box; each lore line and each enchant entry ends in a
						// newline, and each enchant is prefixed with the &8 colour code.
						String lore = "";
						String enchants = "";
						String displayname = is.getType().toString();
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
									enchants = enchants + "&8" + enchant.getKey().toString() + " "
											+ is.getItemMeta().getEnchants().get(enchant) + "\n";
								}
							}
						} else {
							displayname = getFriendlyName(is);
						}
						// getInt yields 0 for a missing key, so an auction without TimeLeft ends
						// on this tick.
						Integer timeLeft = Main.pl.getAuctions().getInt(group + "." + auction + ".TimeLeft");
						/*
						 * Integers indicate seconds remaining Send message if
						 * timeLeft is 10 Send message if timeLeft is 5,4,3,2,1
						 * Send items to player if timeLeft <= 0
						 */

						if (timeLeft <= 0) {
							// lastBidder is passed on unchanged, including NONE for an auction
							// without bids.
							String uuidStrWinner = Main.pl.getAuctions().getString(group + "." + auction + ".lastBidder");
							endAuction(uuidStrWinner, group, auction, is);
							Main.pl.getAuctions().set(group, null);
							try {
								Main.pl.getAuctions().save(Main.pl.getAuctionsFile());
							} catch (IOException e) {
								e.printStackTrace();
							}
							createAuctionFromQueue(group);
							continue;
						}

						// Only 10 and 5 down to 1 produce a message; any other value sends
						// nothing. All six cases send the same message built with the current
						// number.
						switch (timeLeft) {
						case 5: {
							TextComponent main = returnComponent(displayname, lore, enchants, timeLeft, is);
							for (Player p : Bukkit.getOnlinePlayers()) {
								p.spigot().sendMessage(main);
							}

							break;
						}
						
						case 4: {
							TextComponent main = returnComponent(displayname, lore, enchants, timeLeft, is);
							for (Player p : Bukkit.getOnlinePlayers()) {
								p.spigot().sendMessage(main);
							}

							break;
						}
						case 3: {
							TextComponent main = returnComponent(displayname, lore, enchants, timeLeft, is);
							for (Player p : Bukkit.getOnlinePlayers()) {
								p.spigot().sendMessage(main);
							}
							break;
						}
						case 2: {
							TextComponent main = returnComponent(displayname, lore, enchants, timeLeft, is);
							for (Player p : Bukkit.getOnlinePlayers()) {
								p.spigot().sendMessage(main);
							}
							break;
						}
						case 1: {
							TextComponent main = returnComponent(displayname, lore, enchants, timeLeft, is);
							for (Player p : Bukkit.getOnlinePlayers()) {
								p.spigot().sendMessage(main);
							}
							break;
						}
						case 10: {
							TextComponent main = returnComponent(displayname, lore, enchants, timeLeft, is);
							for (Player p : Bukkit.getOnlinePlayers()) {
								p.spigot().sendMessage(main);
							}
							break;
						}
						}
						// The decrement comes after the announcement, so TimeLeft 1 shows "1" and
						// stores 0, and the next tick ends the auction. This change is in memory
						// only; it reaches the file at the next save call.
						Main.pl.getAuctions().set(group + "." + auction + ".TimeLeft", timeLeft - 1);
					}
				}
			}

		}.runTaskTimer(Main.pl.getPluginObj(), 0, 20);
	}
	/**
	 * Builds the countdown line from timeLeft_1, then the item as amount and name with a hover box
	 * of name, lore and enchants, then timeLeft_2, with {seconds} filled and & colour codes
	 * translated. E.g. 64 DIAMOND without meta gives itemName_format followed by "64 Diamond".
	 */
	private TextComponent returnComponent(String displayname, String lore, String enchants, Integer timeLeft, ItemStack is) {
		String TimeLeft_1 = Main.pl.getLanguage().getString("timeLeft_1");
		String TimeLeft_2 = Main.pl.getLanguage().getString("timeLeft_2");
		
		TimeLeft_1 = funcs.replacePrefix(TimeLeft_1);
		TimeLeft_2 = funcs.replacePrefix(TimeLeft_2);
		
		
		// replaceAll takes a regex, so the braces are escaped to match the literal {seconds}
		// placeholder.
		TimeLeft_1 = TimeLeft_1.replaceAll("\\{seconds\\}", timeLeft.toString());
		TimeLeft_2 = TimeLeft_2.replaceAll("\\{seconds\\}", timeLeft.toString());

		
		TextComponent main = new TextComponent(ChatColor.translateAlternateColorCodes('&', TimeLeft_1));
		TextComponent sub_item = new TextComponent(ChatColor.translateAlternateColorCodes('&',Main.pl.getLanguage().getString("itemName_format") + is.getAmount() + " " + displayname));
		TextComponent main_suf = new TextComponent(ChatColor.translateAlternateColorCodes('&', TimeLeft_2));
		// Non-empty lore and enchant text get a leading newline so each starts on its own line
		// below the name in the hover box.
		if (lore != "") {
			lore = "\n" + lore;
		}
		if (enchants != "") {
			enchants = "\n" + enchants;
		}
		
		sub_item.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				new Content[] { new Text(ChatColor.translateAlternateColorCodes('&', displayname + lore + enchants)) }));

		main.addExtra(sub_item);
		main.addExtra(main_suf);
		
		return main;
	}
	
	/**
	 * Builds the start announcement for a promoted auction: auction_start_1, the item component
	 * with the same hover box as the countdown, then auction_start_2 followed by the increment
	 * text and, only for a nonzero autowin, the autowin text. {auctioneer} and {price} are filled
	 * in both start texts.
	 */
	private TextComponent returnComponent(String ownerName, String displayname, String lore, String enchants, ItemStack is, Double price, Double increment, Double autowin) {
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
		
		// An increment of 0 means the auction has no step of its own, so the base_increment
		// setting is shown instead; the stored value is not changed here.
		if(increment != 0) {
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		} else {
			increment = Main.pl.getSettings().getDouble("base_increment");
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		}
		
		// With autowin 0 the autowin text is never appended, so its placeholder is filled only
		// when it will be shown.
		if(autowin != 0) {
			autowinLang = autowinLang.replaceAll("\\{autowin\\}", autowin.toString());
		}
		
		TextComponent main = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_start_1));
		TextComponent sub_item = new TextComponent(ChatColor.translateAlternateColorCodes('&',Main.pl.getLanguage().getString("itemName_format") + is.getAmount() + " " + displayname));
		TextComponent main_suf = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_start_2));
	
		// The increment and autowin text are attached to main_suf, so they follow auction_start_2
		// in the final message.
		main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', incrementLang));
		
		if(autowin != 0) {
			main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', autowinLang));
		}

		if (lore != "") {
			lore = "\n" + lore;
		}
		if (enchants != "") {
			enchants = "\n" + enchants;
		}
		
		sub_item.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				new Content[] { new Text(ChatColor.translateAlternateColorCodes('&', displayname + lore + enchants)) }));

		main.addExtra(sub_item);
		main.addExtra(main_suf);
		
		return main;
	}
	/**
	 * Starts the next waiting auction for a group. It clears the group, reads the numeric keys
	 * under queued.<group>, and copies the first one in key order (not necessarily the smallest
	 * number) into <group>.<owner> with TimeLeft from maxTime, no bid and lastBidder NONE. It then
	 * announces the auction, removes the queue entry and saves the file.
	 */
	private void createAuctionFromQueue(String worldGroup) {
		Main.pl.getAuctions().set(worldGroup, null);

		List<Integer> auction_in_group = new ArrayList<>();
		// A missing queue section or a non-numeric key ends up in the empty catch; a key that
		// fails to parse stops the scan, keeping only the numbers read before it.
		try {
			for (String queuedAucNum : Main.pl.getAuctions().getConfigurationSection("queued." + worldGroup)
					.getKeys(false)) {
				auction_in_group.add(Integer.parseInt(queuedAucNum));
			}
		} catch (Exception e) {
		}

		// With nothing queued, the group is left empty.
		if (auction_in_group.isEmpty()) {
			return;
		}

		int queuedAucNum = auction_in_group.get(0);

		String owner = Main.pl.getAuctions().getString("queued." + worldGroup + "." + queuedAucNum + ".Owner");
		ItemStack is = Main.pl.getAuctions().getItemStack("queued." + worldGroup + "." + queuedAucNum + ".ItemStack");
		Integer timeLeft = Main.pl.getSettings().getInt("maxTime");
		String ownerName = Main.pl.getAuctions().getString("queued." + worldGroup + "." + queuedAucNum + ".OwnerName");
		Double price = Main.pl.getAuctions().getDouble("queued." + worldGroup + "." + queuedAucNum + ".price");
		Double increment = Main.pl.getAuctions().getDouble("queued." + worldGroup + "." + queuedAucNum + ".increment");
		Double autowin = Main.pl.getAuctions().getDouble("queued." + worldGroup + "." + queuedAucNum + ".autowin");

		// The owner's UUID string becomes the auction key, so a group holds at most one running
		// auction per owner; Owner is stored too, because endAuction reads it to pay the owner or
		// return the item.
		Main.pl.getAuctions().set(worldGroup + "." + owner + ".ItemStack", is);
		Main.pl.getAuctions().set(worldGroup + "." + owner + ".TimeLeft", timeLeft);
		// currentBid starts at 0.0 and lastBidder at NONE, the marker that the timer and
		// endAuction test for an auction without bids.
		Main.pl.getAuctions().set(worldGroup + "." + owner + ".currentBid", 0.0);
		Main.pl.getAuctions().set(worldGroup + "." + owner + ".price", price);
		Main.pl.getAuctions().set(worldGroup + "." + owner + ".increment", increment);
		Main.pl.getAuctions().set(worldGroup + "." + owner + ".autowin", autowin);
		Main.pl.getAuctions().set(worldGroup + "." + owner + ".lastBidder", "NONE");
		Main.pl.getAuctions().set(worldGroup + "." + owner + ".Owner", owner);

		String lore = "";
		String enchants = "";
		String displayname = "";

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
					enchants = enchants + "&8" + enchant.getKey().toString() + " "
							+ is.getItemMeta().getEnchants().get(enchant) + "\n";
				}
			}
		} else {
			displayname = getFriendlyName(is);
		}

		funcs.broadCastPeople(returnComponent(ownerName, displayname, lore, enchants, is, price, increment, autowin));
		// The queue entry is removed after the new auction is written and announced, and the
		// single save below persists both changes.
		Main.pl.getAuctions().set("queued." + worldGroup + "." + queuedAucNum, null);
		try {
			Main.pl.getAuctions().save(Main.pl.getAuctionsFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Turns the material name into title case: DIAMOND_SWORD becomes diamond_sword, then diamond
	 * sword, splits into diamond and sword, and is joined as "Diamond Sword" after trim.
	 * Underscores are replaced first because \W+ does not split on them.
	 */
	private String getFriendlyName(ItemStack is) {
		String name = is.getType().toString();
		String output = "";
		name = name.toLowerCase();
		name = name.replaceAll("_", " ");
		String[] words = name.split("\\W+");
		for (String word : words) {
			word = word.substring(0, 1).toUpperCase() + word.substring(1) + " ";
			output = output + word;
		}
		return output.trim();
	}
			/**
			 * Settles an ended auction. With a winner UUID, the item is dropped at the winner when
			 * they are online in the same world group and stored otherwise, the result is
			 * broadcast, and then the owner is credited with currentBid. The group's Owner and
			 * currentBid must still be present when this is called.
			 */
			private void endAuction(String uuidStrWinner, String worldGroup, String auction, ItemStack is) {

				// When nobody bid, the item goes back to the owner, or into storage while they are
				// offline. The method returns before the payout, so no money moves.
				if(uuidStrWinner.equalsIgnoreCase("NONE")) {
					String nobody_won = Main.pl.getLanguage().getString("nobody_won");
					nobody_won = funcs.replacePrefix(nobody_won);
					List<UUID> toggled = new ArrayList<>();
					// Each toggledPlayers entry must be a valid UUID string; UUID.fromString
					// throws on anything else, which ends the call before any message is sent.
					for(String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")) {
						UUID uuid  = UUID.fromString(uuidStr);
						toggled.add(uuid);
					}
					for(Player p : Bukkit.getOnlinePlayers()) {
						UUID uuid = p.getUniqueId();
						if(!toggled.contains(uuid)) {
							funcs.msg(p, nobody_won);
						}
					}
					// The owner's entry is read for each online player, and only the player whose
					// UUID matches gets the item.
					for(Player p : Bukkit.getOnlinePlayers()) {
						String owner = Main.pl.getAuctions().getString(worldGroup + "." + auction + ".Owner");
						UUID uuid = UUID.fromString(owner);
						if(p.getUniqueId().equals(uuid)) {
							// The item is dropped at the player only when their current world
							// group is the auction's group.
							if(funcs.getWorldGroup(p).equals(worldGroup)) {
								
								
					    		World world = p.getWorld();
					    		world.dropItem(p.getLocation(), is);
					    		p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
							} else {
								// The storage key is per group and player; a second stored item for
								// the same player and group is added beside the first one.
								funcs.storeItems(worldGroup, owner, is);
								String items_stored = Main.pl.getLanguage().getString("items_stored");
								items_stored = funcs.replacePrefix(items_stored);
								funcs.msg(p, items_stored);
							}
						}
					}
					// An owner who is offline gets the item stored to claim.
					String owner = Main.pl.getAuctions().getString(worldGroup + "." + auction + ".Owner");
					if(Bukkit.getPlayer(UUID.fromString(owner)) == null) {
						funcs.storeItems(worldGroup, owner, is);
					}
					return;
				}
				UUID winner = UUID.fromString(uuidStrWinner);
				// isOnline turns true once the winner is found among online players; if it stays
				// false, the item is stored and the offline message is broadcast below.
				Boolean isOnline = false;
				for (Player p : Bukkit.getOnlinePlayers()) {
		    		if (p.getUniqueId().equals(winner)) {
		    			isOnline = true;
		    	  		if (funcs.getWorldGroup(p).equals(worldGroup)) {    	    	    		    		
		    	    		World world = p.getWorld();
		    	    		world.dropItem(p.getLocation(), is);
		    	    		p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
		    	    		String player_won = Main.pl.getLanguage().getString("player_won");
		    	    		player_won = funcs.replacePrefix(player_won);
		    	    		// {winner} is filled from the online player's name; the offline
		    	    		// message has no name filled.
		    	    		player_won = player_won.replaceAll("\\{winner\\}", p.getName());
		    	    		List<UUID> toggled = new ArrayList<>();
		    	    		for(String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")) {
		    	    			UUID uuid  = UUID.fromString(uuidStr);
		    	    			toggled.add(uuid);
		    	    		}
		    	    		for(Player onlinePlayer : Bukkit.getOnlinePlayers()) {
		    	    			UUID uuid = onlinePlayer.getUniqueId();
		    	    			if(!toggled.contains(uuid)) {
		    	    				funcs.msg(onlinePlayer, player_won);
		    	    			}
		    	    		}
		    	    		// Ends the search once the winner has been handled.
		    	    		break;
		    	    	} else {
		    	    		funcs.storeItems(worldGroup, uuidStrWinner, is);
		    	    		Player winnerPlayer = Bukkit.getPlayer(UUID.fromString(uuidStrWinner));
		    	    		String items_stored = Main.pl.getLanguage().getString("items_stored");
		    	    		items_stored = funcs.replacePrefix(items_stored);
		    	    		String player_won = Main.pl.getLanguage().getString("player_won");
		    	    		player_won = funcs.replacePrefix(player_won);
		    	    		player_won = player_won.replaceAll("\\{winner\\}", p.getName());
		    	    		List<UUID> toggled = new ArrayList<>();
		    	    		for(String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")) {
		    	    			UUID uuid  = UUID.fromString(uuidStr);
		    	    			toggled.add(uuid);
		    	    		}
		    	    		for(Player onlinePlayer : Bukkit.getOnlinePlayers()) {
		    	    			UUID uuid = onlinePlayer.getUniqueId();
		    	    			if(!toggled.contains(uuid)) {
		    	    				funcs.msg(onlinePlayer, player_won);
		    	    			}
		    	    		}
		    	    		// winnerPlayer is the same player as p, looked up again by UUID.
		    	    		funcs.msg(winnerPlayer, items_stored);
		    	    		break;
		    	    	}
		    		}
		    	}
				if(!isOnline) {
	    			funcs.storeItems(worldGroup, uuidStrWinner, is);
		    		String offline_player_won = Main.pl.getLanguage().getString("offline_player_won");
		    		offline_player_won = funcs.replacePrefix(offline_player_won);
		    		List<UUID> toggled = new ArrayList<>();
		    		for(String uuidStr : Main.pl.getSettings().getStringList("toggledPlayers")) {
		    			UUID uuid  = UUID.fromString(uuidStr);
		    			toggled.add(uuid);
		    		}
		    		for(Player p : Bukkit.getOnlinePlayers()) {
		    			UUID uuid = p.getUniqueId();
		    			if(!toggled.contains(uuid)) {
		    				funcs.msg(p, offline_player_won);
		    			}
		    		}
	    		}
				// Payment follows the hand-out whether the winner was online or not; the owner is
				// fetched as an OfflinePlayer, so they need not be online to receive currentBid.
				UUID uuidOwner = UUID.fromString(Main.pl.getAuctions().getString(worldGroup + "." + auction + ".Owner"));
				Double currentBid = Main.pl.getAuctions().getDouble(worldGroup + "." + auction + ".currentBid");
				OfflinePlayer offPl = Bukkit.getOfflinePlayer(uuidOwner);
				Main.pl.getEconomy().depositPlayer(offPl, currentBid);
			}
}

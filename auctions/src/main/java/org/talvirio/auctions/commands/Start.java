/*
 * Takes the stack a player holds and either opens an auction for the player's world group or, when
 * that group already has an auction section, parks it in a size-limited queue under
 * "queued.<group>". startAuction validates and routes the request, and the two put methods write
 * the entry into the shared auctions configuration held by Main.pl and save it to disk at once. A
 * newly opened auction is announced through returnComponent, whose item part shows name, lore and
 * enchantments on hover. Every player message is read from the language configuration and passed
 * through replacePrefix before sending.
 */
package org.talvirio.auctions.commands;

import java.io.IOException;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.main.Main;

public class Start {

	Functions funcs = new Functions();
	
	/**
	 * Checks run in this order: amount below 1 or any negative money value gives negative_amount;
	 * an existing group section sends the request to the queue; otherwise a direct start needs a
	 * non-air main-hand item, a group other than the marker and enough matching items.
	 */
	public void startAuction(Player player, Integer amount, Double price, Double increment, Double autowin) {
				
		// The boxed arguments are unboxed here, so a null amount, price, increment or autowin
		// throws before any message is sent.
		if(amount >= 1 && !(price < 0) && !(increment < 0) && !(autowin < 0)) {
			
			// Zero means use base_increment from settings. The substituted value is what gets
			// stored, queued and broadcast.
			if(increment == null || increment == 0) {
				increment = Main.pl.getSettings().getDouble("base_increment");
			}
			
			String worldGroup = funcs.getWorldGroup(player);
			Set<String> auction_in_group = null;
			
			// auction_in_group stays null only when the group has no key at all; a present
			// section, even one with no children, sends the request down the queue branch.
			if(Main.pl.getAuctions().contains(worldGroup)) {
				auction_in_group = Main.pl.getAuctions().getConfigurationSection(worldGroup).getKeys(true);
			}
			
			if(auction_in_group == null) {
			
					if(!(player.getInventory().getItemInMainHand() == null) && !(player.getInventory().getItemInMainHand().getType() == Material.AIR)) {
				
						ItemStack itemStack = player.getInventory().getItemInMainHand();

				
							// The marker group from getWorldGroup rejects the request before any
							// items are taken.
							if(worldGroup == "TALVIRIO_NON_WORLD_MARK") {
								String not_in_available_world = Main.pl.getLanguage().getString("not_in_available_world");
								
								not_in_available_world = funcs.replacePrefix(not_in_available_world);
								
								funcs.msg(player, not_in_available_world);
								
							} else if(funcs.hasEnoughItems(player, itemStack, amount)) {
								
								// Items are taken before putIntoAuctionsFile because that method
								// sets the held stack's amount to the auctioned count, so
								// getAmount() here still hands over the size the player actually
								// holds.
								funcs.takeItemsFromInventory(player, itemStack, amount, itemStack.getAmount());
								
								putIntoAuctionsFile(player, itemStack, worldGroup, amount, price, increment, autowin);
								
								// The raw type string set here is always replaced: by the custom
								// display name if one exists, otherwise by getFriendlyName.
								String displayname = itemStack.getType().toString();
								String lore = "";
								String enchants = "";
								
								if(!(itemStack.hasItemMeta())) {
									displayname = getFriendlyName(itemStack);
								} else {
									
									if(itemStack.getItemMeta().hasDisplayName()) {
										displayname = itemStack.getItemMeta().getDisplayName();
									} else {
										displayname = getFriendlyName(itemStack);
									}
									
									if(itemStack.getItemMeta().hasLore()) {
										for(String LoreLine : itemStack.getItemMeta().getLore()) {
											// Each lore line ends in a newline, so lines "a" and
											// "b" give "a\nb\n".
											lore = lore + LoreLine + "\n";
										}
									}
									
									if(itemStack.getItemMeta().hasEnchants()) {
										for(Enchantment enchant : itemStack.getItemMeta().getEnchants().keySet()) {
											// One line per enchantment with the dark gray code,
											// the namespaced key and the level, e.g.
											// "&8minecraft:sharpness 5".
											enchants = enchants + "&8" + enchant.getKey().toString() + " " + itemStack.getItemMeta().getEnchants().get(enchant) + "\n";
										}
									}
								}
								
								// The announced time is maxTime, the same value stored as
								// TimeLeft.
								funcs.broadCastPeople(returnComponent(player.getName(), displayname, lore, enchants, Main.pl.getSettings().getInt("maxTime"), itemStack, price,
										increment, autowin));
								
							} else {
								String not_enough_items = Main.pl.getLanguage().getString("not_enough_items");
								
								not_enough_items = funcs.replacePrefix(not_enough_items);
								
								funcs.msg(player, not_enough_items);
							}
					} else {
						String no_item_in_main_hand = Main.pl.getLanguage().getString("no_item_in_main_hand");
						
						no_item_in_main_hand = funcs.replacePrefix(no_item_in_main_hand);
						
						funcs.msg(player, no_item_in_main_hand);
					}
			} else {
				// A full queue only produces no_queue_free; nothing is saved or taken.
				if(canQueue(worldGroup)) {
					 ItemStack itemStack = player.getInventory().getItemInMainHand();
					 
					 if(funcs.hasEnoughItems(player, itemStack, amount)) {
							
						 String your_auction_got_queued = Main.pl.getLanguage().getString("your_auction_got_queued");
						 // random key for the queue entry, between 0 and 10000
						 Integer queueNumber = (int) (Math.random() * 10001);
						 
						 your_auction_got_queued = funcs.replacePrefix(your_auction_got_queued);
						 
						 // putQueueIntoAuctionsFile stores a copy, so takeItemsFromInventory
						 // afterwards still reads the held stack's unchanged size.
						 putQueueIntoAuctionsFile(player, queueNumber, itemStack, worldGroup, amount, price, increment, autowin);
						 
						 funcs.msg(player, your_auction_got_queued);
						 
						 funcs.takeItemsFromInventory(player, itemStack, amount, itemStack.getAmount());
						 
					 } else {
						 String not_enough_items = Main.pl.getLanguage().getString("not_enough_items");
							
							not_enough_items = funcs.replacePrefix(not_enough_items);
							
							funcs.msg(player, not_enough_items);
					 }
				} else {
					String no_queue_free = Main.pl.getLanguage().getString("no_queue_free");
					
					no_queue_free = funcs.replacePrefix(no_queue_free);
					
					funcs.msg(player, no_queue_free);
				}
			}
		} else {
			String negative_amount = Main.pl.getLanguage().getString("negative_amount");

			negative_amount = funcs.replacePrefix(negative_amount);
			
			funcs.msg(player, negative_amount);
		}
		
	}
	
	/**
	 * Counts the direct children of "queued.<group>" and allows one more while the count is below
	 * maxQueue; a group with no queue section always passes. With maxQueue 3, two queued entries
	 * return true and three return false.
	 */
	private Boolean canQueue(String worldGroup) {
		int amount = 0;
		int maxQueue = Main.pl.getSettings().getInt("maxQueue");
		
		if(Main.pl.getAuctions().contains("queued." + worldGroup)) {
			for(String auction : Main.pl.getAuctions().getConfigurationSection("queued." + worldGroup).getKeys(false)) {
				amount++;
			}
			
			if(amount < maxQueue) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Writes the auction under "<group>.<owner UUID>", so the owner's ID is the entry key, and
	 * starts the bidding at currentBid 0.0 with lastBidder "NONE". setAmount changes the caller's
	 * stack itself, not a copy.
	 */
	private void putIntoAuctionsFile(Player player, ItemStack itemStack, String worldgroup, Integer amount, Double price, Double increment, Double autowin) {
		
		itemStack.setAmount(amount);
						
		Main.pl.getAuctions().set(worldgroup + "." + player.getUniqueId() + ".ItemStack", itemStack);
		Main.pl.getAuctions().set(worldgroup + "." + player.getUniqueId() + ".TimeLeft", Main.pl.getSettings().getInt("maxTime"));
		Main.pl.getAuctions().set(worldgroup + "." + player.getUniqueId() + ".price", price);
		Main.pl.getAuctions().set(worldgroup + "." + player.getUniqueId() + ".increment", increment);
		Main.pl.getAuctions().set(worldgroup + "." + player.getUniqueId() + ".autowin", autowin);
		Main.pl.getAuctions().set(worldgroup + "." + player.getUniqueId() + ".currentBid", 0.0);
		Main.pl.getAuctions().set(worldgroup + "." + player.getUniqueId() + ".lastBidder", "NONE");
		Main.pl.getAuctions().set(worldgroup + "." + player.getUniqueId() + ".worldGroup", worldgroup);
		Main.pl.getAuctions().set(worldgroup + "." + player.getUniqueId() + ".Owner", player.getUniqueId().toString());
		
		
		// A failed save is only printed; the values set above remain in the in-memory
		// configuration.
		try {
			Main.pl.getAuctions().save(Main.pl.getAuctionsFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the material name into title-case words, e.g. DIAMOND_SWORD becomes "diamond sword"
	 * and then "Diamond Sword".
	 */
	public String getFriendlyName(ItemStack itemStack) {
		
		String name = itemStack.getType().toString();
		String output = "";
		
		name = name.toLowerCase();
		// Underscores must become spaces first because "\\W+" counts them as word characters and
		// would not split on them.
		name = name.replaceAll("_", " ");
		
		String[] words = name.split("\\W+");
		
		for(String word : words) {
			// Each word gets a trailing space, which trim removes after the last one.
			word = word.substring(0, 1).toUpperCase() + word.substring(1) + " ";
			output = output + word;
		}
		
		return output.trim();
	}
	
	/**
	 * Queue entries are keyed by the random number under "queued.<group>" and, unlike live
	 * auctions, also store OwnerName and carry no bid fields yet.
	 */
	private void putQueueIntoAuctionsFile(Player player, Integer queueNum, ItemStack itemStack,
			String worldGroup, Integer amount, Double price, Double increment,
			Double autowin) {
		
		// A queued entry is a copy of the held stack with its name, lore and enchantments, so the
		// items still in the hand are left as they are.
		itemStack = new ItemStack(itemStack);
		itemStack.setAmount(amount);
		
		Main.pl.getAuctions().set("queued." + worldGroup + "." + queueNum + ".ItemStack", itemStack);
		Main.pl.getAuctions().set("queued." + worldGroup + "." + queueNum + ".TimeLeft", Main.pl.getSettings().getInt("maxTime"));
		Main.pl.getAuctions().set("queued." + worldGroup + "." + queueNum + ".Owner", player.getUniqueId().toString());
		Main.pl.getAuctions().set("queued." + worldGroup + "." + queueNum + ".OwnerName", player.getName());
		Main.pl.getAuctions().set("queued." + worldGroup + "." + queueNum + ".price", price);
		Main.pl.getAuctions().set("queued." + worldGroup + "." + queueNum + ".increment", increment);
		Main.pl.getAuctions().set("queued." + worldGroup + "." + queueNum + ".autowin", autowin);
		
		try {
			Main.pl.getAuctions().save(Main.pl.getAuctionsFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the broadcast as one component: auction_start_1, then the item part, then
	 * auction_start_2 with the increment text and, when autowin is nonzero, the autowin text. All
	 * ampersand colour codes are translated.
	 */
	public TextComponent returnComponent(String playername, String displayname, String lore, String enchants, Integer timeLeft,
			ItemStack itemStack, Double price, Double increment, Double autowin) {
		
		String auction_start_1 = Main.pl.getLanguage().getString("auction_start_1");
		auction_start_1 = auction_start_1.replaceAll("\\{auctioneer\\}", playername);
		auction_start_1 = auction_start_1.replaceAll("\\{price\\}", price.toString());
		
		String auction_start_2 = Main.pl.getLanguage().getString("auction_start_2");
		auction_start_2 = auction_start_2.replaceAll("\\{auctioneer\\}", playername);
		auction_start_2 = auction_start_2.replaceAll("\\{price\\}", price.toString());
		
		auction_start_1 = funcs.replacePrefix(auction_start_1);
		auction_start_2 = funcs.replacePrefix(auction_start_2);
		
		String incrementLang = Main.pl.getLanguage().getString("increment");
		String autowinLang = Main.pl.getLanguage().getString("autowin");
		
		// Zero is displayed as base_increment, matching the substitution startAuction makes before
		// storing.
		if(increment != 0) {
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		} else {
			increment = Main.pl.getSettings().getDouble("base_increment");
			incrementLang = incrementLang.replaceAll("\\{increment\\}", increment.toString());
		}
		
		// The autowin placeholder is filled, and its text appended below, only when autowin is
		// nonzero, so 0 means the message has no autowin part.
		if(autowin != 0) {
			autowinLang = autowinLang.replaceAll("\\{autowin\\}", autowin.toString());
		}
		
		// The item part reads itemName_format followed by amount and name, e.g. "3 Diamond Sword";
		// getAmount() is the auctioned count set by putIntoAuctionsFile.
		TextComponent main = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_start_1));
		TextComponent sub_item = new TextComponent(ChatColor.translateAlternateColorCodes('&', Main.pl.getLanguage().getString("itemName_format") +
				itemStack.getAmount() + " " + displayname));
		TextComponent main_suf = new TextComponent(ChatColor.translateAlternateColorCodes('&', auction_start_2));
		
		main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', incrementLang));
		
		if(autowin != 0) {
			main_suf.addExtra(ChatColor.translateAlternateColorCodes('&', autowinLang));
		}
		
		// Lore and enchant blocks get a leading newline so each starts on its own line below the
		// name in the hover text.
		if(lore != "") {
			lore = "\n" + lore;
		}
		if(enchants != "") {
			enchants = "\n" + enchants;
		}
		
		sub_item.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[] {new Text(ChatColor.translateAlternateColorCodes('&', 
				displayname + lore + enchants))}));
		
		// The item part and suffix become children of main, so they inherit its formatting
		// wherever their own text sets no colour.
		main.addExtra(sub_item);
		main.addExtra(main_suf);
		
		return main;
	}
}

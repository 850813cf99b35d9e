/*
 * Ends the running auction in the caller's world group when the caller owns it, then hands out the
 * item and starts the next queued auction. All state lives in static maps on Main keyed by world
 * group: auctions holds the running auction's fields (owner, ItemStack, the task under "id"),
 * bidders the current top bid, queue the waiting auctions, storage the items held for winners who
 * left the group, and toggled the players muted from broadcasts. With a bidder the item goes to
 * the winner, either into their inventory or into storage; without one it returns to the owner.
 * Both paths then clear the group's entries, cancel the auction's task and, if the queue has
 * entries, start the first one.
 */
package org.talvirio.auctions.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.talvirio.auctions.main.Main;
import org.talvirio.auctions.utils.WorldGroupCheck;
import org.talvirio.auctions.utils.startAuction;

public class endCommand {

	/**
	 * The caller's group is resolved first, and every lookup and removal below uses that key, so a
	 * player can only end the auction of the group they are in right now.
	 */
	public static void end(Player player) {
		final String playerWorldGroup = WorldGroupCheck.checkWorldGroup(player);
		if (Main.auctions.containsKey(playerWorldGroup)) {
			final HashMap<String, Object> auction = Main.auctions
					.get(playerWorldGroup);
			final Player auctionHandler = (Player) auction.get("owner");
			// Ownership matches by identity or by name, so a different Player instance with the
			// same name, such as after a relog, still counts as the owner.
			if (auctionHandler.equals(player)
					|| auctionHandler.getName().equals(player.getName())) {
				// The auction's scheduled task is held here and cancelled only after the maps are
				// cleared.
				final BukkitTask id = (BukkitTask) auction.get("id");
				if (Main.bidders.containsKey(playerWorldGroup)) {
					final HashMap<String, Object> bidder = Main.bidders
							.get(playerWorldGroup);
					final Player winner = (Player) bidder.get("player");
					final ItemStack is = (ItemStack) auction.get("ItemStack");

					// The winner's group is checked again at the moment of ending, because the
					// winner may have moved since bidding; only a match delivers the item
					// directly.
					final String winnerWorldGroup = WorldGroupCheck.checkWorldGroup(winner);
					if (winnerWorldGroup.equals(playerWorldGroup)) {

						// addItem returns the stacks that did not fit, so a stack of 32 with room
						// for only 20 leaves 12 to drop at the winner's feet.
						for (ItemStack left : winner.getInventory().addItem(is).values()) {
							winner.getWorld().dropItem(winner.getLocation(), left);
						}
					} else {
						winner.sendMessage(ChatColor
								.translateAlternateColorCodes(
										'&',
										"&e[Auctions] &cSorry, but you changed to another playing mode. Your items got into storage. Claim them via &b/auction claim&c."));
						// Storage is nested as group, then player, then item list, and is filed
						// under the auction's group rather than the winner's current one; each
						// missing level is created, so a first-time winner in a new group gets a
						// fresh map and list.
						if (Main.storage.containsKey(playerWorldGroup)) {
							HashMap<Player, List<ItemStack>> playersStorage = Main.storage
									.get(playerWorldGroup);
							if (playersStorage.containsKey(winner)) {
								List<ItemStack> playersItemStacks = playersStorage
										.get(winner);
								playersItemStacks.add(is);
								playersStorage.put(winner, playersItemStacks);
								Main.storage.put(playerWorldGroup,
										playersStorage);

							} else {
								List<ItemStack> playersItemStacks = new ArrayList<ItemStack>();
								playersItemStacks.add(is);
								playersStorage.put(winner, playersItemStacks);
								Main.storage.put(playerWorldGroup,
										playersStorage);
							}

						} else {
							HashMap<Player, List<ItemStack>> playersStorage = new HashMap<Player, List<ItemStack>>();
							List<ItemStack> playersItemStacks = new ArrayList<ItemStack>();
							playersItemStacks.add(is);
							playersStorage.put(winner, playersItemStacks);
							Main.storage.put(playerWorldGroup, playersStorage);
						}

					}

					// Both messages are sent whichever delivery path was taken.
					player.sendMessage(ChatColor.translateAlternateColorCodes(
							'&', "&e[Auctions] &fYou successfully ended your auction."));
					winner.sendMessage(ChatColor.translateAlternateColorCodes(
							'&', "&e[Auctions] &fYou won the auction auction."));
					// The broadcast skips every player in Main.toggled.
					for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
						if (!Main.toggled.contains(onlinePlayer)) {
							onlinePlayer.sendMessage(ChatColor
									.translateAlternateColorCodes(
											'&',
											"&e[Auctions] &b" + winner.getName()
													+ " &fwon the auction."));
						}
					}
					// The group's auction and bid are removed before the queue is read, so the
					// queued entry written to auctions below is not wiped out by these removals.
					Main.auctions.remove(playerWorldGroup);
					Main.bidders.remove(playerWorldGroup);
					id.cancel();
					if (Main.queue.containsKey(playerWorldGroup)) {
						if (Main.queue.get(playerWorldGroup).isEmpty()) {
							// An empty queue for this group removes only this group's list from
							// the queue map.
							Main.queue.remove(playerWorldGroup);
						} else {
							// Promotes the first queued entry: for a queue [A, B], A is removed
							// and started, leaving [B] in the map for the next end.
							List<HashMap<String, Object>> QDauctioned = Main.queue
									.get(playerWorldGroup);
							HashMap<String, Object> QDauction = QDauctioned
									.get(0);
							final Player QDplayer = (Player) QDauction
									.get("owner");
							final Double QDprice = (Double) QDauction
									.get("price");
							final Double QDincrement = (Double) QDauction
									.get("increment");
							final Double QDautowin = (Double) QDauction
									.get("autowin");
							final ItemStack QDis = (ItemStack) QDauction
									.get("ItemStack");
							// The amount handed to the timer comes from the stack's own size, not
							// from a stored field.
							final Integer QDamount = QDis.getAmount();
							// The promoted auction is filed under the group stored in the entry
							// itself, not under the caller's group.
							final String QDWorldGroup = (String) QDauction
									.get("WorldGroup");

							// The console output echoes the promoted entry's fields.
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("player " + QDplayer);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("Group " + QDWorldGroup);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("is " + QDis);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("amount " + QDamount);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("price " + QDprice);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("increment " + QDincrement);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("autowin " + QDautowin);
						
							QDauctioned.remove(0);
							Main.queue.put(QDWorldGroup, QDauctioned);
							Main.auctions.put(QDWorldGroup, QDauction);

							startAuction.startAuctionNowByTimer(QDplayer,	QDWorldGroup,	QDis,	QDamount,	QDprice,	QDincrement,	QDautowin);

							for (Player onlinePlayer : Bukkit
									.getOnlinePlayers()) {
								if (!Main.toggled.contains(onlinePlayer)) {
									onlinePlayer.sendMessage(ChatColor
											.translateAlternateColorCodes(
													'&',
													"&e[Auctions] &fQueued auction of &b"
															+ QDplayer.getName()
															+ " &fstarted."));
								}
							}
						}
					}
				} else {
					// Nobody bid, so the item goes back to the caller, who is the owner at this
					// point, with overflow dropped as in the winner path.
					final ItemStack is = (ItemStack) auction.get("ItemStack");
					for (ItemStack left : player.getInventory().addItem(is).values()) {
						player.getWorld().dropItem(player.getLocation(), left);
					}
					player.sendMessage(ChatColor.translateAlternateColorCodes(
							'&',
							"&e[Auctions] &fNobody won the auction. You got back your items."));
					for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
						if (!Main.toggled.contains(onlinePlayer)) {
							onlinePlayer
									.sendMessage(ChatColor
											.translateAlternateColorCodes(
													'&',
													"&e[Auctions] &b"
															+ player.getName()
															+ " &fended his auction manually. Nobody won the auction."));
						}
					}
					Main.auctions.remove(playerWorldGroup);
					Main.bidders.remove(playerWorldGroup);
					id.cancel();
					if (Main.queue.containsKey(playerWorldGroup)) {
						if (Main.queue.get(playerWorldGroup).isEmpty()) {
							// Removes only this group's list, as in the bidder branch.
							Main.queue.remove(playerWorldGroup);
						} else {
							// Same promotion of the first queued entry as in the bidder branch.
							List<HashMap<String, Object>> QDauctioned = Main.queue
									.get(playerWorldGroup);
							HashMap<String, Object> QDauction = QDauctioned
									.get(0);
							final Player QDplayer = (Player) QDauction
									.get("owner");
							final Double QDprice = (Double) QDauction
									.get("price");
							final Double QDincrement = (Double) QDauction
									.get("increment");
							final Double QDautowin = (Double) QDauction
									.get("autowin");
							final ItemStack QDis = (ItemStack) QDauction
									.get("ItemStack");
							final Integer QDamount = QDis.getAmount();
							final String QDWorldGroup = (String) QDauction
									.get("WorldGroup");

							Main.plugin.getServer().getConsoleSender()
									.sendMessage("player " + QDplayer);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("Group " + QDWorldGroup);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("is " + QDis);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("amount " + QDamount);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("price " + QDprice);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("increment " + QDincrement);
							Main.plugin.getServer().getConsoleSender()
									.sendMessage("autowin " + QDautowin);
							QDauctioned.remove(0);
							Main.queue.put(QDWorldGroup, QDauctioned);
							Main.auctions.put(QDWorldGroup, QDauction);

							startAuction.startAuctionNowByTimer(QDplayer, QDWorldGroup, QDis, QDamount, QDprice, QDincrement, QDautowin);

							for (Player onlinePlayer : Bukkit
									.getOnlinePlayers()) {
								if (!Main.toggled.contains(onlinePlayer)) {
									onlinePlayer.sendMessage(ChatColor
											.translateAlternateColorCodes(
													'&',
													"&e[Auctions] &fQueued auction of &b"
															+ QDplayer.getName()
															+ " &fstarted."));
								}
							}
						}
					}
				}
			} else {
				// Reached when the caller matches the owner neither by identity nor by name.
				player.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&e[Auctions] &fYou can't end the auction of another players."));
			}
		} else {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',
					"&e[Auctions] &fThere are currently no running auctions in your world."));
		}
	}

}

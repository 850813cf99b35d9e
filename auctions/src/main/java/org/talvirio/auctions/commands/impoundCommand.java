/*
 * Cancels the running auction of the caller's world group, whoever owns it, and gives the
 * auctioned items to the caller. A current top bidder gets their bet refunded through the Vault
 * economy. The group's auction and bid entries are then cleared, the first queued auction, if any,
 * is started, and the old auction's task is cancelled. Afterwards the owner, when online, and all
 * players not in Main.toggled are told of the impound. All state lives in the same static maps on
 * Main as the other commands use, keyed by world group.
 */
package org.talvirio.auctions.commands;

import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.talvirio.auctions.main.Main;
import org.talvirio.auctions.utils.WorldGroupCheck;
import org.talvirio.auctions.utils.startAuction;

public class impoundCommand {

	public static void impound(Player player) {
		final String playerWorldGroup = WorldGroupCheck.checkWorldGroup(player);
		if (Main.auctions.containsKey(playerWorldGroup)) {
			final HashMap<String, Object> auction = Main.auctions.get(playerWorldGroup);
			// The task and owner are read before the maps change, so the later cancel still stops
			// this auction even after a queued one has been filed under the group.
			final BukkitTask id = (BukkitTask) auction.get("id");
			final Player auctionHandler = (Player) auction.get("owner");
			final String auctionHandlerName = auctionHandler.getName();
			// The owner is looked up again by name to reach the online instance. If the owner is
			// offline this is null, and the owner is not told.
			final Player auctionowner = Bukkit.getPlayer(auctionHandlerName);
			final ItemStack is = (ItemStack) auction.get("ItemStack");
			// The stack size is reset from the stored amount before the stack is handed out; with
			// an amount of 16 the caller receives 16, whatever size the stack object carried.
			final Integer amount = (Integer) auction.get("amount");
			is.setAmount(amount);

			if (Main.bidders.containsKey(playerWorldGroup)) {
				final HashMap<String, Object> bidder = Main.bidders.get(playerWorldGroup);

				final Player bidderPlayer = (Player) bidder.get("player");
				// The refund is the bidder's recorded bet, for example 250.0, deposited back in
				// full.
				final Double bet = (Double) bidder.get("bet");

				bidderPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fSorry, but &b"
						+ player.getName() + " &fimpounded the auctioned items. You got back your money."));

				EconomyResponse response = Main.econ.depositPlayer(bidderPlayer, bet);
				// Only a successful deposit is confirmed; if it fails, the bidder has only the
				// earlier notice.
				if (response.transactionSuccess()) {
					bidderPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &a+ " + bet + " $"));
				}

				// The items go to the caller, not the owner, and anything that does not fit is
				// dropped at the caller's location.
				for (ItemStack left : player.getInventory().addItem(is).values()) {
					player.getWorld().dropItem(player.getLocation(), left);
				}

				player.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&e[Auctions] &fYou successfully impounded the auctioned items."));
				Main.auctions.remove(playerWorldGroup);
				Main.bidders.remove(playerWorldGroup);
				if (Main.queue.containsKey(playerWorldGroup)) {
					// A non-empty queue promotes its first entry, filed under that entry's own
					// group, in the same way as in endCommand.
					if (!Main.queue.get(playerWorldGroup).isEmpty()) {
						List<HashMap<String, Object>> QDauctioned = Main.queue.get(playerWorldGroup);
						HashMap<String, Object> QDauction = QDauctioned.get(0);
						Player QDplayer = (Player) QDauction.get("owner");
						Double QDprice = (Double) QDauction.get("price");
						Double QDincrement = (Double) QDauction.get("increment");
						Double QDautowin = (Double) QDauction.get("autowin");
						ItemStack QDis = (ItemStack) QDauction.get("ItemStack");
						Integer QDamount = QDis.getAmount();
						String QDWorldGroup = (String) QDauction.get("WorldGroup");

						Main.plugin.getServer().getConsoleSender().sendMessage("player " + QDplayer);
						Main.plugin.getServer().getConsoleSender().sendMessage("is " + QDis);
						Main.plugin.getServer().getConsoleSender().sendMessage("amount " + QDamount);
						Main.plugin.getServer().getConsoleSender().sendMessage("price " + QDprice);
						Main.plugin.getServer().getConsoleSender().sendMessage("increment " + QDincrement);
						Main.plugin.getServer().getConsoleSender().sendMessage("autowin " + QDautowin);
						QDauctioned.remove(0);
						Main.queue.put(QDWorldGroup, QDauctioned);
						Main.auctions.put(QDWorldGroup, QDauction);
						startAuction.startAuctionNowByTimer(QDplayer, QDWorldGroup, QDis, QDamount, QDprice, QDincrement,
								QDautowin);
						for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
							if (!Main.toggled.contains(onlinePlayer)) {
								onlinePlayer
										.sendMessage(ChatColor.translateAlternateColorCodes('&',
												"&e[Auctions] &fQueued auction of &b" + QDplayer.getName()
														+ " &fstarted."));
							}
						}
					} else {
						// An empty queue for this group is removed from the queue map.
						Main.queue.remove(playerWorldGroup);
					}
				}
				// The task is cancelled only after the queue is handled; it is the old auction's
				// task captured above, so the newly started auction is not affected.
				id.cancel();
			} else {
				// Without a bid no money changes hands, but the caller still takes the items and
				// the group's auction entry is removed.
				for (ItemStack left : player.getInventory().addItem(is).values()) {
					player.getWorld().dropItem(player.getLocation(), left);
				}
				Main.auctions.remove(playerWorldGroup);
				// The queue is handled in the same way as in the bidder branch.
				if (Main.queue.containsKey(playerWorldGroup)) {

					if (!Main.queue.get(playerWorldGroup).isEmpty()) {
						List<HashMap<String, Object>> QDauctioned = Main.queue.get(playerWorldGroup);
						HashMap<String, Object> QDauction = QDauctioned.get(0);
						Player QDplayer = (Player) QDauction.get("owner");
						Double QDprice = (Double) QDauction.get("price");
						Double QDincrement = (Double) QDauction.get("increment");
						Double QDautowin = (Double) QDauction.get("autowin");
						ItemStack QDis = (ItemStack) QDauction.get("ItemStack");
						Integer QDamount = QDis.getAmount();
						String QDWorldGroup = (String) QDauction.get("WorldGroup");

						player.sendMessage(ChatColor.DARK_RED + "I DONT UNDERSTAND: " + Main.queue);
						Main.plugin.getServer().getConsoleSender().sendMessage("player " + QDplayer);
						Main.plugin.getServer().getConsoleSender().sendMessage("Group " + QDWorldGroup);
						Main.plugin.getServer().getConsoleSender().sendMessage("is " + QDis);
						Main.plugin.getServer().getConsoleSender().sendMessage("amount " + QDamount);
						Main.plugin.getServer().getConsoleSender().sendMessage("price " + QDprice);
						Main.plugin.getServer().getConsoleSender().sendMessage("increment " + QDincrement);
						Main.plugin.getServer().getConsoleSender().sendMessage("autowin " + QDautowin);
						QDauctioned.remove(0);
						Main.queue.put(QDWorldGroup, QDauctioned);
						Main.auctions.put(QDWorldGroup, QDauction);
						startAuction.startAuctionNowByTimer(QDplayer, QDWorldGroup, QDis, QDamount, QDprice, QDincrement,
								QDautowin);

						for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
							if (!Main.toggled.contains(onlinePlayer)) {
								onlinePlayer
										.sendMessage(ChatColor.translateAlternateColorCodes('&',
												"&e[Auctions] &fQueued auction of &b" + QDplayer.getName()
														+ " &fstarted."));
							}
						}
					} else {
						Main.queue.remove(playerWorldGroup);
					}
				}
				id.cancel();
			}
			if (auctionowner != null) {
				auctionowner.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&e[Auctions] &b" + player.getName() + " &fimpounded your auctioned items and cancelled your auction."));
			}
			// This broadcast runs on both paths, after any queued auction's start notice.
			for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
				if (!Main.toggled.contains(onlinePlayer)) {
					onlinePlayer
							.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &b" + player.getName()
									+ " &fimpounded the auctioned items and cancelled the running auction."));
				}
			}
		} else {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',
					"&e[Auctions] &fThere are currently no running auctions in your world."));
		}
	}

}

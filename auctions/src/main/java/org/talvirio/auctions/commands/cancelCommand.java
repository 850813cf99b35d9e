/*
 * Lets the owner cancel the running auction of their world group: the top bidder, if any, is
 * refunded, the item goes back to the owner's inventory, and the auction's scheduled task is
 * cancelled. After cancelling, the next entry in that group's Main.queue list, if any, becomes the
 * running auction and is started through startAuction.startAuctionNowByTimer. The two branches,
 * with and without a bidder, repeat the same queue handling; only the bidder branch refunds,
 * clears Main.bidders and tells the owner the cancel succeeded. Every successful cancel ends with
 * a broadcast to online players not in Main.toggled.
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

/**
 * Stateless holder for the cancel command; it works only on the static maps of Main.
 */
public class cancelCommand {
    /**
     * Cancelling needs an auction in the player's own group and the player as its owner; otherwise
     * one of the two messages at the end is sent and nothing changes.
     */
    public static void cancel (Player player) {

        String playerWorldGroup = WorldGroupCheck.checkWorldGroup(player);

        // checks whether there is any running auction in the player's world
        if (Main.auctions.containsKey(playerWorldGroup)) {
            HashMap<String, Object> auction = Main.auctions.get(playerWorldGroup);
            // The "id" entry holds the BukkitTask that drives the auction; it is cancelled below
            // so the task no longer runs for the removed auction.
            BukkitTask id = (BukkitTask) auction.get("id"); // takes the id of the auction to cancel
            Player auctionHandler = (Player) auction.get("owner"); // takes the player of the auction

            // checks whether the player (cancelling) is the auction owner so it can be cancelled
            if (((auctionHandler.equals(player)) || (auctionHandler.getName().equals(player.getName())))) {
                // takes the auctioned items to give it back to the auction owner
                ItemStack is = (ItemStack) auction.get("ItemStack");

                // if there is any bidder, give back his money
                if (Main.bidders.containsKey(playerWorldGroup)) {

                    // gets the bidder to give back his money and sends him a message
                    HashMap<String, Object> bidder = Main.bidders.get(playerWorldGroup);
                    // The bidder's "bet" is the full amount withdrawn when they bid, so depositing
                    // it back fully refunds them.
                    Player bidderPlayer = (Player) bidder.get("player");
                    Double bet = (Double)bidder.get("bet");
                    // The bidder is told the money came back before the deposit runs; the "+"
                    // confirmation only follows a successful deposit, and no fallback deposit is
                    // tried here.
                    bidderPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fSorry, but &b" + player.getName() + " &fcancelled his auction. You got back your money."));
                    EconomyResponse response = Main.econ.depositPlayer(bidderPlayer, bet);
                    if (response.transactionSuccess()) {
                        bidderPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &a+ " + bet + " $"));
                    }
                    // The item is added straight to the owner's inventory; what does not fit is
                    // dropped at the owner's feet.
                    for (ItemStack left : player.getInventory().addItem(is).values()) { // give the auction owner his items
                        player.getWorld().dropItem(player.getLocation(), left);
                    }
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou successfully cancelled your auction."));
                    // The auction and its top bid are removed before the task is cancelled, and
                    // before the next queued auction is put under the same group key.
                    Main.auctions.remove(playerWorldGroup); // removes the auction
                    Main.bidders.remove(playerWorldGroup); // and the bidder of it and cancel the bukkittask
                    id.cancel();

                    // Queued auctions start in order: index 0 is the oldest entry, is taken off
                    // the list and becomes the running auction.
                    if (Main.queue.containsKey(playerWorldGroup)){
                        if (!Main.queue.get(playerWorldGroup).isEmpty()) {
                            List<HashMap<String , Object>> QDauctioned = Main.queue.get(playerWorldGroup);
                            HashMap<String, Object> QDauction = QDauctioned.get(0);
                            Player QDplayer = (Player) QDauction.get("owner");
                            Double QDprice = (Double) QDauction.get("price");
                            Double QDincrement = (Double) QDauction.get("increment");
                            Double QDautowin = (Double) QDauction.get("autowin");
                            ItemStack QDis = (ItemStack) QDauction.get("ItemStack");
                            // The quantity passed to the starter comes from the stored ItemStack
                            // itself, not from a separate field.
                            Integer QDamount = QDis.getAmount();

                            String QDWorldGroup = (String) QDauction.get("WorldGroup");
                            //--------------------- debug code ----------------------
                            Main.plugin.getServer().getConsoleSender().sendMessage("player "+ QDplayer);
                            Main.plugin.getServer().getConsoleSender().sendMessage("Group "+ QDWorldGroup);
                            Main.plugin.getServer().getConsoleSender().sendMessage("is "+ QDis);
                            Main.plugin.getServer().getConsoleSender().sendMessage("amount "+ QDamount);
                            Main.plugin.getServer().getConsoleSender().sendMessage("price "+ QDprice);
                            Main.plugin.getServer().getConsoleSender().sendMessage("increment "+ QDincrement);
                            Main.plugin.getServer().getConsoleSender().sendMessage("autowin "+ QDautowin);
                            //--------------------- debug code end -----------------------
                            QDauctioned.remove(0);
                            // The shortened list is stored under the group recorded in the queued
                            // entry, not under the cancelling player's group.
                            Main.queue.put(QDWorldGroup, QDauctioned);

                            // The queued entry map itself becomes the live auction record for that
                            // group, taking the place of the one just removed.
                            Main.auctions.put(QDWorldGroup, QDauction);

                            // Starts the queued auction with the values read out of the entry,
                            // including its own increment and autowin.
                            startAuction.startAuctionNowByTimer(QDplayer, QDWorldGroup, QDis, QDamount, QDprice, QDincrement, QDautowin);
                            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                                if (!Main.toggled.contains(onlinePlayer)) {
                                    onlinePlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fQueued auction of &b" + QDplayer.getName() + " &fstarted."));
                                }
                            }
                        } else {
                            // When this group's queue list is empty, only this group's list is
                            // removed from the queue map.
                            Main.queue.remove(playerWorldGroup);
                        }
                    }
                } else {
                    // With no bidder there is nothing to refund and no Main.bidders entry to
                    // remove; the item is returned the same way, and leftovers are dropped at the
                    // owner's feet.
                    for (ItemStack left : player.getInventory().addItem(is).values()) {
                        player.getWorld().dropItem(player.getLocation(), left);
                    }
                    Main.auctions.remove(playerWorldGroup);
                    // Cancelling the task after removing the auction matches the order used in the
                    // bidder branch.
                    id.cancel();

                    if (Main.queue.containsKey(playerWorldGroup)){
                        if (!Main.queue.get(playerWorldGroup).isEmpty()) {
                            List<HashMap<String , Object>> QDauctioned = Main.queue.get(playerWorldGroup);
                            HashMap<String, Object> QDauction = QDauctioned.get(0);
                            Player QDplayer = (Player) QDauction.get("owner");
                            Double QDprice = (Double) QDauction.get("price");
                            Double QDincrement = (Double) QDauction.get("increment");
                            Double QDautowin = (Double) QDauction.get("autowin");
                            ItemStack QDis = (ItemStack) QDauction.get("ItemStack");
                            Integer QDamount = QDis.getAmount();
                            String QDWorldGroup = (String) QDauction.get("WorldGroup");
                            //--------------------- debug code ----------------------
                            Main.plugin.getServer().getConsoleSender().sendMessage("player "+ QDplayer);
                            Main.plugin.getServer().getConsoleSender().sendMessage("Group "+ QDWorldGroup);
                            Main.plugin.getServer().getConsoleSender().sendMessage("is "+ QDis);
                            Main.plugin.getServer().getConsoleSender().sendMessage("amount "+ QDamount);
                            Main.plugin.getServer().getConsoleSender().sendMessage("price "+ QDprice);
                            Main.plugin.getServer().getConsoleSender().sendMessage("increment "+ QDincrement);
                            Main.plugin.getServer().getConsoleSender().sendMessage("autowin "+ QDautowin);
                            //--------------------- debug code end -----------------------
                            QDauctioned.remove(0);
                            Main.queue.put(QDWorldGroup, QDauctioned);

                            Main.auctions.put(QDWorldGroup, QDauction);

                            startAuction.startAuctionNowByTimer(QDplayer, QDWorldGroup, QDis, QDamount, QDprice, QDincrement, QDautowin);
                            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                                if (!Main.toggled.contains(onlinePlayer)) {
                                    onlinePlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fQueued auction of &b" + QDplayer.getName() + " &fstarted."));
                                }
                            }
                        } else {
                            Main.queue.remove(playerWorldGroup);
                        }
                    }
                }
                // Runs after either branch, so the cancel announcement follows any "queued auction
                // started" message.
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    if (!Main.toggled.contains(onlinePlayer)) {
                        onlinePlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &b" + player.getName() + " &fcancelled his auction."));
                    }
                }
            } else {
                // Reached when an auction exists in the group but the player is neither the owner
                // object nor has the owner's name.
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou can't cancel the auction of another players."));
            }
        } else {
            // No entry in Main.auctions for the player's group.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fThere are currently no running auctions in your world."));
        }
    }
}

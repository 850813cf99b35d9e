/*
 * Handles a player's bid on the running auction of their world group, either as an autobet at the
 * lowest allowed amount (bidValue null) or as an explicit amount. Both paths look up the auction
 * in Main.auctions and the current top bid in Main.bidders, keyed by the group that
 * WorldGroupCheck returns. Each path works out the minimum bid (the start price, or the last bet
 * plus the increment), checks the balance, withdraws through Main.econ and only then refunds the
 * previous top bidder. The new bid replaces the old entry, so each group holds a single top bid,
 * and the bid is announced to online players who are not in Main.toggled.
 */
package org.talvirio.auctions.commands;

import java.util.HashMap;

import javax.annotation.Nullable;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.talvirio.auctions.main.Main;
import org.talvirio.auctions.utils.WorldGroupCheck;

/**
 * Stateless holder for the bid command; all state it reads and changes lives in the static maps on
 * Main.
 */
public class bidCommand {
    /**
     * A null bidValue selects the autobet path, which bids exactly the minimum; a non-null value
     * must reach that minimum and is stored as given, even when it is above the minimum.
     */
    public static void bid (Player player, @Nullable Double bidValue) {

        // The group string is the key into both Main.auctions and Main.bidders, so a player can
        // only bid on the auction running in their own group.
        String playerWorldGroup = WorldGroupCheck.checkWorldGroup(player);
        if (Main.auctions.containsKey(playerWorldGroup)) {
            HashMap<String, Object> auction = Main.auctions.get(playerWorldGroup);
            Player ownerplayer = (Player) auction.get("owner");
            // Ownership is compared by name rather than by Player object, so the owner is still
            // recognised when the bidder's Player instance differs from the stored one.
            String ownername = ownerplayer.getName();
            // The condition below lets a bid through when the bidder is not the owner, or when the
            // owner bids and the config allows it; only an owner bidding with the option off is
            // refused.
            Boolean canBidOnOwnAuctions = Main.config.getBoolean("canBidOnOwnAuctions");

            //checking if player can bid on his auctions or it is NOT a player's auction
            if (((player.getName().equals(ownername)) && canBidOnOwnAuctions) || (!(player.getName().equals(ownername)))) {

                //getting auction's defaults
                Double price = (Double) auction.get("price");
                //checking if increment is set specific for this auction or should be from config.yml
                Double increment;
                // A per-auction increment overrides the config value; when the auction has no
                // "increment" entry, base_increment from config.yml applies.
                if (auction.get("increment") == null) {
                    increment = Main.config.getDouble("base_increment");
                } else {
                    increment = (Double) auction.get("increment");
                }
                // checking if bidValue is null (if player didn't choosed his own bet but want to autobet)
                if (bidValue == null) {
                    Double lastBet;
                    Double mustBet;
                    Boolean bidderExist;
                    // With a current top bid, the minimum is that bet plus the increment: last bet
                    // 100 and increment 5 give 105.
                    if ((Main.bidders.containsKey(playerWorldGroup))) {
                        HashMap<String, Object> bidder = Main.bidders.get(playerWorldGroup);
                        lastBet = (Double) bidder.get("bet");
                        bidderExist = true;
                        mustBet = lastBet+increment; // if there is a higher bid the bid must be at least the last bet + the increment
                    } else {
                        // With no bidder yet, the minimum is the start price itself, with no
                        // increment added: price 50 gives 50.
                        lastBet = price;
                        bidderExist = false;
                        mustBet =lastBet; // if first bidder, bet must be the start price
                    }
                    // The balance is checked before any withdrawal: with balance 104 and minimum
                    // 105, 104 − 105 = −1 fails and nothing is charged.
                    Double playerBalance = Main.econ.getBalance(player);
                    if ((playerBalance-mustBet) >= 0) {
                        // The new bidder is charged first, and the old bidder is refunded only
                        // when this withdrawal succeeds, so a failed charge leaves the current top
                        // bid untouched.
                        EconomyResponse response = Main.econ.withdrawPlayer(player, mustBet);
                        if (response.transactionSuccess()) {
                            if (bidderExist) {
                                HashMap<String, Object> bidder = Main.bidders.get(playerWorldGroup);
                                Player oldBidder = (Player) bidder.get("player");
                                // The stored "bet" is the full amount withdrawn from the old
                                // bidder, so refunding lastBet returns exactly what they paid.
                                EconomyResponse payBack = Main.econ.depositPlayer(oldBidder, lastBet);
                                if (!payBack.transactionSuccess()) {
                                    // If the player deposit fails, a bank deposit under the old
                                    // bidder's name is tried; if that fails too, only a console
                                    // message is logged and the new bid still replaces the old
                                    // one.
                                    EconomyResponse payBackAlternate = Main.econ.bankDeposit(oldBidder.getName(), lastBet);
                                    if (!payBackAlternate.transactionSuccess()) {
                                        Main.plugin.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &4Error: Player &f" + oldBidder.getName() +" &4couldn't got withdrawn his bet on an auction. Went he offline?"));
                                    }
                                }
                                // Removing and re-putting the entry keeps one map per group
                                // holding just the current top bidder and their bet.
                                Main.bidders.remove(playerWorldGroup);
                                HashMap<String, Object> newBidder = new HashMap<>();
                                newBidder.put("player", player);
                                newBidder.put("bet", mustBet);
                                Main.bidders.put(playerWorldGroup, newBidder);
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou successfully autobet &b" + mustBet + " $ &fto the running auction."));
                                // Players listed in Main.toggled do not get the bid broadcast.
                                for (Player broadcastPlayer : Bukkit.getOnlinePlayers()) {
                                    if (!Main.toggled.contains(broadcastPlayer)) {
                                        broadcastPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &b" + player.getName() + " &fbet &b" + mustBet + " $ &fto the running auction."));
                                    }
                                }
                                // Returning here keeps the first-bidder branch below from also
                                // running.
                                return;
                            } else {
                                // lastBet was set to price when no bidder existed, so this
                                // assignment gives mustBet the same start price it already held.
                                mustBet = price; // if first bidder, bet must be the start price and the bet is the current price, not the last bid value
                                HashMap<String, Object> bidder = new HashMap<>();
                                bidder.put("player", player);
                                bidder.put("bet", mustBet);
                                Main.bidders.put(playerWorldGroup, bidder);
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou successfully autobet &b" + mustBet + " $ &fto the running auction. You are the first bidder."));
                                for (Player broadcastPlayer : Bukkit.getOnlinePlayers()) {
                                    if (!Main.toggled.contains(broadcastPlayer)) {
                                        broadcastPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &b" + player.getName() + " &fbet &b" + mustBet + " $ &fto the running auction."));
                                    }
                                }
                                return;
                            }
                        } else {
                            // A failed withdrawal is reported to the player as insufficient money,
                            // the same message as a failed balance check.
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fSorry, but you don't have enough money to do this bet."));
                        }
                    } else {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fSorry, but you don't have enough money to do this bet."));
                    }
                } else {
                    // The explicit-bid path uses the same minimum rules as the autobet path; the
                    // difference is that the amount charged and stored is the player's own value.
                    Double lastBet;
                    Double mustBet;
                    Boolean bidderExist;
                    if ((Main.bidders.containsKey(playerWorldGroup))) { // checks if there is any bidder at the auction
                        HashMap<String, Object> bidder = Main.bidders.get(playerWorldGroup);
                        lastBet = (Double) bidder.get("bet");
                        mustBet = lastBet+increment; // if there is a higher bid the bid must be at least the last bet + the increment
                        bidderExist = true;
                    } else {
                        lastBet = price;
                        mustBet = lastBet; // if first bidder, bet must be the start price
                        bidderExist = false;
                    }

                    Double myBet = bidValue;

                    // The bid must reach the minimum: with a last bet of 100 and increment 5, a
                    // bid of 104 is rejected, while 110 is accepted and stored as 110.
                    if (myBet >= mustBet) {
                        Double playerBalance = Main.econ.getBalance(player);
                        // The balance check is against the player's own bid, not the minimum, so
                        // bidding 110 on a balance of 105 is refused.
                        Double playerEndBalance = playerBalance - myBet;
                        if (playerEndBalance >= 0) {
                            // As in the autobet path, the charge comes first and the old bidder is
                            // refunded only after it succeeds.
                            EconomyResponse response = Main.econ.withdrawPlayer(player, myBet);
                            if (response.transactionSuccess()) {
                                if (bidderExist) {
                                    HashMap<String, Object> bidder = Main.bidders.get(playerWorldGroup);
                                    Player oldBidder = (Player) bidder.get("player");
                                    EconomyResponse payBack = Main.econ.depositPlayer(oldBidder, lastBet);
                                    if (!payBack.transactionSuccess()) {
                                        EconomyResponse payBackAlternate = Main.econ.bankDeposit(oldBidder.getName(), lastBet);
                                        if (!payBackAlternate.transactionSuccess()) {
                                            Main.plugin.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &4Error: Player &f" + oldBidder.getName() + " &4couldn't got withdrawn his bet on an auction. Went he offline?"));
                                        }
                                    }
                                    // The old bidder entry is replaced with the new bidder and
                                    // their full bid, which becomes lastBet for the next bid.
                                    Main.bidders.remove(playerWorldGroup);
                                    HashMap<String, Object> newBidder = new HashMap<>();
                                    newBidder.put("player", player);
                                    newBidder.put("bet", myBet);
                                    Main.bidders.put(playerWorldGroup, newBidder);
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou successfully bet &b" + myBet + " $ &fto the running auction."));
                                    for (Player broadcastPlayer : Bukkit.getOnlinePlayers()) {
                                        if (!Main.toggled.contains(broadcastPlayer)) {
                                            broadcastPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &b" + player.getName() + " &fbet &b" + myBet + " $ &fto the running auction."));
                                        }
                                    }
                                    return;
                                } else {
                                    // The first bidder's entry is created directly, since there is
                                    // no previous bet to refund.
                                    HashMap<String, Object> bidder = new HashMap<>();
                                    bidder.put("player", player);
                                    bidder.put("bet", myBet);
                                    Main.bidders.put(playerWorldGroup, bidder);
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou successfully bet &b" + myBet + " $ &fto the running auction. You are the first bidder."));
                                    for (Player broadcastPlayer : Bukkit.getOnlinePlayers()) {
                                        if (!Main.toggled.contains(broadcastPlayer)) {
                                            broadcastPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &b" + player.getName() + " &fbet &b" + myBet + " $ &fto the running auction."));
                                        }
                                    }
                                    return;
                                }
                            } else {
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fSorry, but you don't have enough money to do this bet."));
                            }
                        } else {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fSorry, but you don't have enough money to do this bet."));
                        }
                    } else {
                        // Reached when the bid is below the minimum, which is the last bet plus
                        // the increment, or the start price when nobody has bid yet.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYour bet has to be at least &b" + increment + " $ &fhigher than the older bet."));
                    }
                }
            } else {
                // Only reached when the bidder is the owner and canBidOnOwnAuctions is false.
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou can't bid on your own auction!"));
            }
        } else {
            // No entry in Main.auctions for the player's group means no auction is running there.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fThere is no running auction in your playing mode."));
        }
    }
}

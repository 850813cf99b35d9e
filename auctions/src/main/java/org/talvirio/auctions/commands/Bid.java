package org.talvirio.auctions.commands;

import static org.talvirio.auctions.main.Main.pl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.talvirio.auctions.functions.Functions;

/**
 * Handles a player's bid on the single running auction in their world group, charging the bid up
 * front and refunding the previous bidder.
 */
public class Bid {
	
	/**
	 * A null bid means "bid the minimum"; a negative bid is rejected with a message before any
	 * balance check.
	 */
	public void onBid(Player p, @Nullable Double bid) {
		Functions funcs = new Functions();
		
		// First of all check if there is an auction running.
		String worldGroup = funcs.getWorldGroup(p);
		Set<String> auction_in_group = null;
		// The world group section exists only while an auction runs there, so its absence means
		// there is nothing to bid on.
		if (pl.getAuctions().contains(worldGroup)) {
			auction_in_group = pl.getAuctions().getConfigurationSection(worldGroup).getKeys(false);
		}
		
		if (auction_in_group != null) {
			// Only one element will be in worldGroup, so getting that one. 
			String auctionId = "";
			// Only the first key is used; the auction is stored under its owner's UUID, so the key
			// is the auction id.
			for (String auction : pl.getAuctions().getConfigurationSection(worldGroup).getKeys(false)) {
				auctionId = auction;
				break;
			}
			
			// First get all data from the auction
			Integer timeLeft = pl.getAuctions().getInt(worldGroup+"."+auctionId+".TimeLeft");
			Double currentBid = pl.getAuctions().getDouble(worldGroup+"."+auctionId+".currentBid");
			Double increment = pl.getAuctions().getDouble(worldGroup+"."+auctionId+".increment");
			Double price = pl.getAuctions().getDouble(worldGroup+"."+auctionId+".price");
			String lastBidder = pl.getAuctions().getString(worldGroup+"."+auctionId+".lastBidder");
			
			String ownerUUID = pl.getAuctions().getString(worldGroup+"."+auctionId+".Owner");
			// Throws IllegalArgumentException if Owner is missing or not a UUID.
			UUID ownerUUIDObj = UUID.fromString(ownerUUID);
			UUID bidderUUIDObj = p.getUniqueId();
			
			Boolean canBidOnOwnAuctions = pl.getSettings().getBoolean("canBidOnOwnAuctions");
			Boolean canBid;
			// Owners may bid on their own auction only when canBidOnOwnAuctions is true in
			// settings.
			if (ownerUUIDObj.equals(bidderUUIDObj)) {
				if (canBidOnOwnAuctions) {
					canBid = true;
				}else {
					canBid = false;
				}
			}else {
				canBid = true;
			}
			
			if (canBid) {
				Double hasToPayAtLeast = 0.0;
				// An increment of 0 means the server's base_increment, which is the one announced.
				if (increment == 0) {
					increment = pl.getSettings().getDouble("base_increment");
				}
				// Calculate how much you have to pay at least. 
				// If no one has bidden yet, the starting price will be payed, 
				// if there is a bidder already you have to pay currentBid + increment
				if (!lastBidder.equalsIgnoreCase("NONE")) {
					hasToPayAtLeast = currentBid + increment;
				}else {
					hasToPayAtLeast = price;
				}
				
				// If no bid was specified it is just going to be the minimum bid
				if (bid == null) {
					bid = hasToPayAtLeast;
				}
				
				if (bid < 0) {
					String negative_amount = pl.getLanguage().getString("negative_amount");
					negative_amount = funcs.replacePrefix(negative_amount);
					funcs.msg(p, negative_amount);
				}else {
					
					// The whole bid is withdrawn now, so the balance must cover it; it is held
					// until outbid or the auction ends.
					if (pl.getEconomy().getBalance(p) >= bid) {
						if (bid >= hasToPayAtLeast) {
							pl.getEconomy().withdrawPlayer(p, bid);
							// Extend the auction if it is about to end
							if (timeLeft <= 10) {
								pl.getAuctions().set(worldGroup+"."+auctionId+".TimeLeft", 15);							
							}
							// Update some stuff and return the previous bidder his money.
							pl.getAuctions().set(worldGroup+"."+auctionId+".lastBidder", p.getUniqueId().toString());
							pl.getAuctions().set(worldGroup+"."+auctionId+".currentBid", bid);
							
							// Refund uses the values read before this bid was saved, so the outbid
							// player gets back exactly the amount they paid.
							if (!lastBidder.equalsIgnoreCase("NONE")) {
								UUID uuidLastBidder = UUID.fromString(lastBidder);
								OfflinePlayer lastBidderPlayer = Bukkit.getOfflinePlayer(uuidLastBidder);
								pl.getEconomy().depositPlayer(lastBidderPlayer, currentBid);
							}
							
							// Get the message from the lang file and send it to all the players who haven't toggled auction messages off
							String bidMsg = pl.getLanguage().getString("bid");
							bidMsg = funcs.replacePrefix(bidMsg);
							bidMsg = bidMsg.replaceAll("\\{bidder\\}", p.getName());
							bidMsg = bidMsg.replaceAll("\\{amount\\}", bid.toString());
							
							List<UUID> toggled = new ArrayList<UUID>();
							// Players listed in toggledPlayers opted out of auction broadcasts;
							// every entry must be a valid UUID or parsing throws.
							for (String uuidStr : pl.getSettings().getStringList("toggledPlayers")) {
								UUID uuid = UUID.fromString(uuidStr);
								toggled.add(uuid);
							}
							for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
								UUID uuid = onlinePlayer.getUniqueId();
								if (!toggled.contains(uuid)) {
									funcs.msg(onlinePlayer, bidMsg);
								}
							}
						}else {
							String bid_to_low = pl.getLanguage().getString("bid_to_low");
							bid_to_low = funcs.replacePrefix(bid_to_low);
							bid_to_low = bid_to_low.replaceAll("\\{amount\\}", hasToPayAtLeast.toString());
							funcs.msg(p, bid_to_low);
						}
					}else {
						String not_enough_money = pl.getLanguage().getString("not_enough_money");
						not_enough_money = funcs.replacePrefix(not_enough_money);
						funcs.msg(p, not_enough_money);
					}	
				}	
			}else {
				String cant_bid_own = pl.getLanguage().getString("cant_bid_own");
				cant_bid_own = funcs.replacePrefix(cant_bid_own);
				funcs.msg(p, cant_bid_own);				
			}		
		}else {
			String no_auction = pl.getLanguage().getString("no_auction");
			no_auction = funcs.replacePrefix(no_auction);
			funcs.msg(p, no_auction);
		}
	}
}

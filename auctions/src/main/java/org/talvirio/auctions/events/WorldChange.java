/*
 * Warns a player who leaves a world group while an auction is running there, if that player owns
 * the group's first listed auction or is its last bidder. It maps both worlds to groups through
 * Functions, reads that auction from the auctions config and sends the language file's
 * world_changed text with its prefix filled in.
 */
package org.talvirio.auctions.events;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.main.Main;

public class WorldChange implements Listener {
	
	@EventHandler
	public void onWorldChange(PlayerChangedWorldEvent e) {
		Functions funcs = new Functions();
		Player p = e.getPlayer();
		World worldBefore = e.getFrom();
		World worldNow = p.getWorld();
		String worldGroupBefore = funcs.getWorldGroup(worldBefore);
		String worldGroupNow = funcs.getWorldGroup(worldNow);
		// Moving between worlds of one group, or leaving a group with no auction section, ends the
		// handler with no message.
		if(worldGroupBefore.equals(worldGroupNow) || !funcs.isRunningAuction(worldGroupBefore)){
			return;
		}
		UUID pUUID = p.getUniqueId();
		UUID ownerUUID = null;
		UUID lastBidderUUID = null;
		// Only the first auction of the group is checked
		for(String auction : Main.pl.getAuctions().getConfigurationSection(worldGroupBefore).getKeys(false)) {
			String ownerUUIDStr = Main.pl.getAuctions().getString(worldGroupBefore+"."+auction+".Owner");
			ownerUUID = UUID.fromString(ownerUUIDStr);
			String lastBidderUUIDStr = Main.pl.getAuctions().getString(worldGroupBefore+"."+auction+".lastBidder");
			// The string NONE marks an auction with no bid yet, which leaves lastBidderUUID null
			// so that only the owner can match below.
			if(!lastBidderUUIDStr.equals("NONE")) {
				lastBidderUUID = UUID.fromString(lastBidderUUIDStr);
			}
			break;
		}
		if(!pUUID.equals(ownerUUID) && !pUUID.equals(lastBidderUUID)) {
			return;
		}
		String world_changed = Main.pl.getLanguage().getString("world_changed");
		world_changed = funcs.replacePrefix(world_changed);
		funcs.msg(p, world_changed);
	}
	
}

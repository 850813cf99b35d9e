/*
 * Warns a player who moves to a world in a different group while they are the recorded bidder in
 * an auction. Main.bidders is keyed by the world-group string from WorldGroupCheck, and each value
 * is a map whose "player" entry holds the bidder.
 */
package org.talvirio.auctions.events;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.talvirio.auctions.main.Main;
import org.talvirio.auctions.utils.WorldGroupCheck;

public class WorldSwitch implements Listener {
	
	@EventHandler
	public static void switchWorld(PlayerChangedWorldEvent event) {
		Player player = event.getPlayer();
		
		World worldBefore = event.getFrom();
		World worldNow = player.getWorld();
		
		String worldBeforeWorldGroup = WorldGroupCheck.checkWorldGroup(worldBefore);
		String worldNowWorldGroup = WorldGroupCheck.checkWorldGroup(worldNow);
		
		
		if(Main.bidders.containsKey(worldBeforeWorldGroup)){
			HashMap<String, Object> bidder = Main.bidders.get(worldBeforeWorldGroup);			
			Player bidderPlayer = (Player) bidder.get("player");
			
			// Compares both the Player object and the name, so a stored Player instance that
			// differs from the event's instance but has the same name still matches.
			if(bidderPlayer.equals(player) || bidderPlayer.getName().equals(player.getName())){
				
				// Moving between worlds of the same group gives no warning.
				if(!worldBeforeWorldGroup.equals(worldNowWorldGroup)){
					
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &6Warning! You are leaving the world where you are a bidder in an auction."));
					
				}
				
			}
			
		}

	}
	
}

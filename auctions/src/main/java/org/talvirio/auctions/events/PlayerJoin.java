/*
 * Restores a player's toggled state on join: if their name is in the config's toggledPlayers list,
 * the Player object is added to Main.toggled.
 */
package org.talvirio.auctions.events;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.talvirio.auctions.main.Main;

public class PlayerJoin implements Listener {
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		
		for(String user : Main.config.getStringList("toggledPlayers")){
			if(user.equals(player.getName())){
				Main.toggled.add(player);
			}
		}
		
	}

}

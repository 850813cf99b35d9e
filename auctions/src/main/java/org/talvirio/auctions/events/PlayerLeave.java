/*
 * On quit, writes the player's in-memory toggled state into the config's toggledPlayers name list
 * and saves it, so PlayerJoin can restore that state on the next join.
 */
package org.talvirio.auctions.events;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.talvirio.auctions.main.Main;

public class PlayerLeave implements Listener {
	
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		if(Main.toggled.contains(player)){
			List<String> list = Main.config.getStringList("toggledPlayers");
			// The name is added only if absent, so repeated quits keep a single entry, and the
			// config is saved only when the list actually changes.
			if(list.contains(player.getName()) == false){
				list.add(player.getName());
				Main.config.set("toggledPlayers", list);
				Main.plugin.saveConfig();
			}
			Main.toggled.remove(player);
		}else{
			List<String> list = Main.config.getStringList("toggledPlayers");
			if(list.contains(player.getName())){
				list.remove(player.getName());
				Main.config.set("toggledPlayers", list);
				Main.plugin.saveConfig();
			}
		}
	}

}

/*
 * Toggles whether a player receives auction broadcasts by adding or removing their UUID string in
 * the toggledPlayers setting, which End checks before messaging, and tells the player the new
 * state.
 */
package org.talvirio.auctions.commands;

import java.util.List;

import org.bukkit.entity.Player;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.main.Main;

public class Ignore {
	public void ignore(Player p){
		Functions funcs = new Functions();
		List<String> toggledPlayers = Main.pl.getSettings().getStringList("toggledPlayers");
		if(toggledPlayers.contains(p.getUniqueId().toString())){
			toggledPlayers.remove(p.getUniqueId().toString());
			String messages_enabled = Main.pl.getLanguage().getString("messages_enabled");
			messages_enabled = funcs.replacePrefix(messages_enabled);
			funcs.msg(p, messages_enabled);
		} else {
			toggledPlayers.add(p.getUniqueId().toString());
			String messages_disabled = Main.pl.getLanguage().getString("messages_disabled");
			messages_disabled = funcs.replacePrefix(messages_disabled);
			funcs.msg(p, messages_disabled);
		}
		
		// Writes the changed list back into the settings config so later reads of toggledPlayers
		// see it.
		Main.pl.getSettings().set("toggledPlayers", toggledPlayers);
	}
}

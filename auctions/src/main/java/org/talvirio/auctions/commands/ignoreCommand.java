/*
 * Toggles whether the player receives auction broadcasts by adding them to or removing them from
 * Main.toggled, the set the broadcast loops skip.
 */
package org.talvirio.auctions.commands;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.talvirio.auctions.main.Main;

public class ignoreCommand {

	public static void ignore(Player player) {
		if (Main.toggled.contains(player)) {
			Main.toggled.remove(player);
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',
					"&e[Auctions] &fYou're now receiving messages from auctions."));
		} else {
			Main.toggled.add(player);
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',
					"&e[Auctions] &fYou're no longer receiving messages from auctions."));
		}

	}

}

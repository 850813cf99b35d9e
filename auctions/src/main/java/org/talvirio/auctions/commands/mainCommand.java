/*
 * Prints the auction help menu to a player. The header line is always sent, and each subcommand
 * line follows only if the player holds that subcommand's permission or is an operator. A player
 * who can use no subcommand therefore sees just the header.
 */
package org.talvirio.auctions.commands;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class mainCommand {
	public static void main(Player player) {
		// The header has no permission check; the caller checks auctions.main before calling.
		player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6—————[ &eAuction Help Menu &6]—————"));
		// Each line uses the same node that onPlayerCommand checks before running the subcommand,
		// so the menu lists only commands the player can actually use.
		if (player.hasPermission("auctions.start") || player.isOp()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction start &7<amount> <price> [increment] [autowin] - &f Start an auction"));
		}
		if (player.hasPermission("auctions.info") || player.isOp()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction info &7- &fDisplays current auction information"));
		}
		if (player.hasPermission("auctions.bid") || player.isOp()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction bid &7[amount] - &fBid on an auction"));
		}
		if (player.hasPermission("auctions.end") || player.isOp()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction end &7- &fEnd the current auction"));
		}
		if (player.hasPermission("auctions.cancel") || player.isOp()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction cancel &7- &fCancels the current auction"));
		}
		if (player.hasPermission("auctions.impound") || player.isOp()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction impound &7- &fImpounds the current auctions contents"));
		}
		if (player.hasPermission("auctions.ignore") || player.isOp()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction ignore &7- &fIgnore plugin messages"));
		}
		if (player.hasPermission("auctions.queue") || player.isOp()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction queue &7- &fView all queued auctions"));
		}
		if (player.hasPermission("auctions.claim") || player.isOp()) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction claim &7- &fClaims storaged items"));
		}
		if (player.hasPermission("auctions.reload") || player.isOp()) {
			// Square brackets mark optional arguments and angle brackets mark required ones,
			// matching the argument counts that onPlayerCommand accepts.
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e/auction reload &7- &fReload auction configuration"));
		}
	}
}

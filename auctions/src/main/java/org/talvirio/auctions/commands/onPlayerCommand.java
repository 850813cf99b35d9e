/*
 * Handles the /auction command for players by sending the first argument to one of the subcommand
 * handlers. Each branch first checks the matching "auctions.<name>" permission or operator status;
 * failing that, the player gets the same refusal message. Numeric arguments for start and bid are
 * parsed here, and optional values that were left out become null before they reach startAuction
 * or bidCommand. Senders that are not players get no reply.
 */
package org.talvirio.auctions.commands;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.talvirio.auctions.main.Main;
import org.talvirio.auctions.utils.startAuction;

public class onPlayerCommand implements CommandExecutor {

	/**
	 * Always returns true, so Bukkit never prints the command's usage text, even when the
	 * subcommand is unknown or the sender is not a player.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The player cast below needs this check; any other sender skips every branch.
		if (sender instanceof Player) {
			Player player = (Player) sender;
			
	        Integer startAmount;
	        Double startPrice;
	        Double startIncrement;
	        Double startAutowin;
	        
	        
	        Double bidValue;
	        
	        // A bare /auction shows the help menu, gated by auctions.main rather than a subcommand
	        // node.
	        if (args.length == 0) {
	        	if (player.hasPermission("auctions.main") || player.isOp()) {
	        		mainCommand.main(player);
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }else if (args[0].equalsIgnoreCase("start")) {
	        	if (player.hasPermission("auctions.start") || player.isOp()) {
	        		// Five arguments mean start, amount, price, increment and autowin; for
	        		// example, "start 1 100 5 500" starts with increment 5.0 and autowin 500.0.
	        		if (args.length == 5) {
	        			startAmount =  Integer.parseInt(args [1]);
	        			startPrice =  Double.parseDouble(args[2]);
	        			startIncrement =  Double.parseDouble(args[3]);
	        			startAutowin =  Double.parseDouble(args[4]);
	        			startAuction.startAuctionNow(player, startAmount, startPrice, startIncrement, startAutowin);
	        		}else if (args.length == 4) {
	        			startAmount =  Integer.parseInt(args [1]);
	        			startPrice =  Double.parseDouble(args[2]);
	        			startIncrement =  Double.parseDouble(args[3]);
	        			startAutowin = null;
	        			startAuction.startAuctionNow(player, startAmount, startPrice, startIncrement, startAutowin);
	        		}else if (args.length == 3) {
	        			startAmount =  Integer.parseInt(args [1]);
	        			startPrice =  Double.parseDouble(args[2]);
	        			startIncrement = null;
	        			startAutowin = null;
	        			startAuction.startAuctionNow(player, startAmount, startPrice, startIncrement, startAutowin);
	        		}else if (args.length <= 2) {
	        			player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fYou have to give at least 2 arguments to start an auction."));
	        		}
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }else if (args[0].equalsIgnoreCase("info")) {
	        	if (player.hasPermission("auctions.info") || player.isOp()) {
	        		infoCommand.info(player);
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }else if (args[0].equalsIgnoreCase("bid")) {
	        	if (player.hasPermission("auctions.bid") || player.isOp()) {
	        		// Only exactly two arguments give an explicit bid amount; any other count
	        		// passes null to bidCommand.bid.
	        		if (args.length == 2) {
	        			bidValue = Double.parseDouble(args[1]);
	        		}else {
	        			bidValue = null;
	        		}
	        		bidCommand.bid(player,bidValue); 
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}	        	
	        }else if (args[0].equalsIgnoreCase("end")) {
	        	if (player.hasPermission("auctions.end") || player.isOp()) {
	        		endCommand.end(player);
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }else if (args[0].equalsIgnoreCase("cancel")) {
	        	if (player.hasPermission("auctions.cancel") || player.isOp()) {
	        		cancelCommand.cancel(player);
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }else if (args[0].equalsIgnoreCase("impound")) {
	        	if (player.hasPermission("auctions.impound") || player.isOp()) {
	        		impoundCommand.impound(player);
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }else if (args[0].equalsIgnoreCase("ignore")){
	        	if (player.hasPermission("auctions.ignore") || player.isOp()) {
	        		ignoreCommand.ignore(player);
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }else if (args[0].equalsIgnoreCase("queue")){
	        	if (player.hasPermission("auctions.queue") || player.isOp()) {
	        		queueCommand.queue(player);
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }else if (args[0].equalsIgnoreCase("claim")){
	        	if (player.hasPermission("auctions.claim") || player.isOp()) {
	        		claimCommand.claim(player);
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }else if (args[0].equalsIgnoreCase("reload")){
	        	if (player.hasPermission("auctions.reload") || player.isOp()) {
	        		// Re-reads the config file, so values such as base_increment take effect from
	        		// the next read.
	        		Main.plugin.reloadConfig();
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fConfig.yml reloaded."));
	        	}else {
	        		player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fSorry, but you don't have permissions to do that."));
	        	}
	        }
		}
		
		
		// The command is handled whatever branch ran, with no separate error path.
		return true;
	}

}

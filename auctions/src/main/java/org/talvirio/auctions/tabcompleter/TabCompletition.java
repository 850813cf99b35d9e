/*
 * Suggests tab completions for the auctions command, to players only. For the first word it offers
 * each subcommand the player has the matching permission for, or every subcommand if the player is
 * op. For later words it offers one placeholder hint, labelled from the plugin's language config
 * and chosen by the first word and the number of words typed. The reload subcommand is the
 * exception and gets four fixed names instead.
 */
package org.talvirio.auctions.tabcompleter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.talvirio.auctions.main.Main;

public class TabCompletition implements TabCompleter {
	
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Stays empty unless a branch below adds to it, so console senders and any argument count
        // above five get no suggestions.
        List<String> options = new ArrayList<>();
        if(sender instanceof Player){
        	Player p = (Player) sender;
        	// args holds the words after the command label, so length 1 means the first word is
        	// being completed.
        	if (args.length == 1) {
        		if (p.hasPermission("auctions.start") || p.isOp())
        			options.add("start");
        		if (p.hasPermission("auctions.info") || p.isOp())
        			options.add("info");
        		if (p.hasPermission("auctions.bid") || p.isOp())
        			options.add("bid");
        		if (p.hasPermission("auctions.end") || p.isOp())
        			options.add("end");
        		if (p.hasPermission("auctions.cancel") || p.isOp())
        			options.add("cancel");
        		if (p.hasPermission("auctions.impound") || p.isOp())
        			options.add("impound");
        		if (p.hasPermission("auctions.ignore") || p.isOp())
        			options.add("ignore");
        		if (p.hasPermission("auctions.queue") || p.isOp())
        			options.add("queue");
        		if (p.hasPermission("auctions.claim") || p.isOp())
        			options.add("claim");
        		if (p.hasPermission("auctions.reload") || p.isOp())
            		options.add("reload");
        	} else {
        		// All four labels are read before the argument count is checked, so each call past
        		// the first word reads them.
        		String amount = Main.pl.getLanguage().getString("amount");
        		String price = Main.pl.getLanguage().getString("price");
        		String increment = Main.pl.getLanguage().getString("increment_format");
        		String autowin = Main.pl.getLanguage().getString("autowin_format");
        		if (args.length == 2) {
        			// Each branch accepts the full subcommand name or its short alias, ignoring
        			// case, so "S" and "start" both match.
        			if (args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("s")) {
        				if (p.hasPermission("auctions.start") || p.isOp())
        					options.add("<" + amount+ ">");
        			} else if (args[0].equalsIgnoreCase("bid") || args[0].equalsIgnoreCase("b")) {
        				if (p.hasPermission("auctions.bid") || p.isOp())
        					options.add("[" + amount+ "]");
        			} else if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl")) {
        				// The second word of reload can be one of these four names.
        				if (p.hasPermission("auctions.reload") || p.isOp()) {
            				options.add("auctions");
            				options.add("settings");
            				options.add("language");
            				options.add("storage");
        				}
        			}
        		} else if (args.length == 3) {
        			// Only start has hints beyond the second word: price at three words, increment
        			// at four and autowin at five. For example, "start 10 " with a trailing space
        			// gives three words, the last one empty, so the price hint is shown.
        			if (args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("s")) {
        				if (p.hasPermission("auctions.start") || p.isOp())
        					options.add("<" + price+ ">");
        			}
        		} else if (args.length == 4) {
        			if (args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("s")) {
        				if (p.hasPermission("auctions.start") || p.isOp())
        					options.add("[" + increment+ "]");
        			}
        		} else if (args.length == 5) {
        			if (args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("s")) {
        				if (p.hasPermission("auctions.start") || p.isOp())
        					options.add("[" + autowin+ "]");
        			}
        		}
        	}
        } return options;
    }
}

/*
 * Reloads one of four plugin data sets, named case-insensitively by arg, through Main.pl, then
 * tells the player with the reload_complete language line after prefix substitution.
 */
package org.talvirio.auctions.commands;

import org.bukkit.entity.Player;
import org.talvirio.auctions.functions.Functions;
import org.talvirio.auctions.main.Main;

public class Reload {

	/**
	 * Any other arg reloads nothing and sends no message, and a null arg throws
	 * NullPointerException. Each branch reads the message after its reload, so a language reload
	 * already answers with the new text.
	 */
	public void reloadFiles(String arg, Player player) {
		
		Functions funcs = new Functions();
		
		if(arg.equalsIgnoreCase("auctions")) {
			Main.pl.reloadAuctions();
			String reload_complete = Main.pl.getLanguage().getString("reload_complete");
		
			reload_complete = funcs.replacePrefix(reload_complete);
			
			funcs.msg(player, reload_complete);
		} else if(arg.equalsIgnoreCase("settings")) {
			Main.pl.reloadSettings();
			String reload_complete = Main.pl.getLanguage().getString("reload_complete");
		
			reload_complete = funcs.replacePrefix(reload_complete);
			
			funcs.msg(player, reload_complete);
		} else if(arg.equalsIgnoreCase("language")) {
			Main.pl.reloadLanguage();
			String reload_complete = Main.pl.getLanguage().getString("reload_complete");
		
			reload_complete = funcs.replacePrefix(reload_complete);
			
			funcs.msg(player, reload_complete);
		} else if(arg.equalsIgnoreCase("storage")) {
			Main.pl.reloadStorage();
			String reload_complete = Main.pl.getLanguage().getString("reload_complete");
		
			reload_complete = funcs.replacePrefix(reload_complete);
			
			funcs.msg(player, reload_complete);
		}
		
	}
}

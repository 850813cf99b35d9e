// Stand-in for the Bukkit API (org.bukkit.ChatColor): the colour the plugin names, and the turning
// of '&' colour codes into section-sign codes.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, text);
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}

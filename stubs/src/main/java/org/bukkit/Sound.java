// Stand-in for the Bukkit API (org.bukkit.Sound): the sounds the plugin plays.
package org.bukkit;

public enum Sound {
	ENTITY_PLAYER_LEVELUP,
	ENTITY_PLAYER_SPLASH
}

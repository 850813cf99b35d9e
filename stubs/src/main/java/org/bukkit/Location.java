// Stand-in for the Bukkit API (org.bukkit.Location): where a player stands, in a world.
package org.bukkit;

import org.bukkit.entity.Player;

public class Location {

	private final World world;
	private final Player player;

	public Location(World world, Player player) {
		this.world = world;
		this.player = player;
	}

	public World getWorld() {
		return world;
	}

	public Player getPlayer() {
		return player;
	}
}

// Stand-in for the Bukkit API (org.bukkit.World): a named world; a dropped stack is picked up by the
// player at whose location it fell.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

	private final Server server;
	private final String name;

	public World(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Bukkit drops an item entity; this stub puts the stack into the player's inventory.
	 */
	public void dropItem(Location location, ItemStack item) {
		String who = location.getPlayer().getName();
		server.print("[" + who + "] (dropped at the feet in " + name + ") " + item);
		for (ItemStack left : location.getPlayer().getInventory().addItem(item).values()) {
			server.print("[" + who + "] (left on the ground, inventory full) " + left);
		}
	}
}

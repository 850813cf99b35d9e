// Stand-in for the Bukkit API (org.bukkit.entity.Player): an online player of the server stand-in;
// what the player receives is printed as "[name] text".
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender {

	private final Server server;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Set<String> granted = new HashSet<>();
	private World world;
	private boolean op;

	public Player(Server server, UUID uniqueId, String name, World world) {
		super(uniqueId, name);
		this.server = server;
		this.world = world;
	}

	public void sendMessage(String message) {
		server.print("[" + getName() + "] " + message);
	}

	public boolean hasPermission(String node) {
		return server.hasPermission(this, node, granted.contains(node.toLowerCase()));
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void grant(String node) {
		granted.add(node.toLowerCase());
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public Location getLocation() {
		return new Location(world, this);
	}

	/**
	 * Location, volume and pitch are ignored here, and only the sound's name is printed on the
	 * player's line.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		server.print("[" + getName() + "] (sound) " + sound);
	}
}

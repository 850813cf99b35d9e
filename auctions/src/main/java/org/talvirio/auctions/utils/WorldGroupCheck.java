package org.talvirio.auctions.utils;

import java.util.Iterator;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.talvirio.auctions.main.Main;

public class WorldGroupCheck {
	
	/**
	 * Checks if a player is in the same world group as a specific world
	 * 
	 * @param Player player
	 * @param String shouldBeInWorld  - If you want to have the same world create a string with their world
	 * @return boolean
	 */
	public static boolean isPlayerInRightWorld(Player player, String shouldBeInWorld) {
		World world = player.getWorld();
		String worldGroupOfPlayer = null;
		// A world's group is the first key whose list contains its exact name; if a name sits in
		// several groups, which one wins depends on the iteration order of Main.worlds.
		Iterator<String> keys = Main.worlds.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			List<String> worldList = Main.worlds.get(key);
			if (worldList.contains(world.getName())) {
				worldGroupOfPlayer = key;
				break;
			}
		}
		
		String worldGroupOfRule = null;
		keys = Main.worlds.keySet().iterator(); 
		while (keys.hasNext()) {
			String key = keys.next();
			List<String> worldList = Main.worlds.get(key);
			if (worldList.contains(shouldBeInWorld)) {
				worldGroupOfRule = key;
				break;
			}
		}
		// A world listed in no group never matches anything, not even itself, so an unlisted world
		// always yields false.
		if (worldGroupOfPlayer == null || worldGroupOfRule == null) {
			return false;
		}
		else if (worldGroupOfPlayer.equalsIgnoreCase(worldGroupOfRule)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns the world group as a string
	 * 
	 * @param Player player
	 * @return String (the players world group)
	 */
	public static String checkWorldGroup(Player player) {
		String world = player.getWorld().getName();
		String worldGroupOfPlayer = null;
		Iterator<String> keys = Main.worlds.keySet().iterator(); 
		while (keys.hasNext()) {
			String key = keys.next();
			List<String> worldList = Main.worlds.get(key);
			if (worldList.contains(world)) {
				worldGroupOfPlayer = key;
				break;
			}
		}
		// Null when the player's world belongs to no group; callers must handle that.
		return worldGroupOfPlayer;
	}
	
	/**
	 * Returns the world group as a string
	 * 
	 * @param World world
	 * @return String (the world group)
	 */
	public static String checkWorldGroup(World world) {
		String worldGroupOfPlayer = null;
		Iterator<String> keys = Main.worlds.keySet().iterator(); 
		while (keys.hasNext()) {
			String key = keys.next();
			List<String> worldList = Main.worlds.get(key);
			if (worldList.contains(world.getName())) {
				worldGroupOfPlayer = key;
				break;
			}
		}
		// Null when the world belongs to no group.
		return worldGroupOfPlayer;
	}

}

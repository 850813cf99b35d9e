// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {

	private final UUID uniqueId;
	private final String name;

	public OfflinePlayer(UUID uniqueId, String name) {
		this.uniqueId = uniqueId;
		this.name = name;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public String getName() {
		return name;
	}
}

// Stand-in for the Bukkit API (org.bukkit.Material): a set of item types with their durability.
package org.bukkit;

public enum Material {
	AIR(0),
	STONE(0),
	DIRT(0),
	COBBLESTONE(0),
	OAK_LOG(0),
	OAK_PLANKS(0),
	COAL(0),
	IRON_INGOT(0),
	GOLD_INGOT(0),
	DIAMOND(0),
	EMERALD(0),
	APPLE(0),
	BREAD(0),
	ARROW(0),
	BOW(384),
	IRON_SWORD(250),
	DIAMOND_SWORD(1561),
	DIAMOND_PICKAXE(1561),
	DIAMOND_CHESTPLATE(528);

	private final short maxDurability;

	Material(int maxDurability) {
		this.maxDurability = (short) maxDurability;
	}

	public short getMaxDurability() {
		return maxDurability;
	}

	public int getMaxStackSize() {
		return maxDurability > 0 ? 1 : 64;
	}
}

// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): an enchantment known by its key.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public class Enchantment {

	private final NamespacedKey key;

	public Enchantment(NamespacedKey key) {
		this.key = key;
	}

	public NamespacedKey getKey() {
		return key;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Enchantment && key.equals(((Enchantment) other).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key.toString();
	}
}

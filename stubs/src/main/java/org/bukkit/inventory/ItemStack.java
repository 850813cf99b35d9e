// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): a stack of one material with its
// meta; getItemMeta() hands out a copy.
package org.bukkit.inventory;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private final Material type;
	private int amount;
	private ItemMeta meta;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(ItemStack other) {
		this(other.type, other.amount);
		setItemMeta(other.meta);
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean hasItemMeta() {
		return meta != null && !meta.isEmpty();
	}

	public ItemMeta getItemMeta() {
		if (type == Material.AIR) {
			return null;
		}
		return meta == null ? new ItemMeta() : meta.clone();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
		return true;
	}

	/**
	 * For AIR, getItemMeta gives null, so this throws NullPointerException, where Bukkit returns
	 * an empty map.
	 */
	public Map<Enchantment, Integer> getEnchantments() {
		return getItemMeta().getEnchants();
	}

	public int getEnchantmentLevel(Enchantment enchantment) {
		return getEnchantments().getOrDefault(enchantment, 0);
	}

	public boolean isSimilar(ItemStack other) {
		return other != null && type == other.type && getItemMeta().equals(other.getItemMeta());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemStack && isSimilar((ItemStack) other) && amount == ((ItemStack) other).amount;
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + amount;
	}

	@Override
	public String toString() {
		return amount + " x " + type + (hasItemMeta() ? " " + meta : "");
	}
}

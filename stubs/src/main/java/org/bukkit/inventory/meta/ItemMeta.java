// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): display name, lore, enchantments
// and damage of a stack, equal by content.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta implements Damageable, Cloneable {

	private String displayName;
	private List<String> lore;
	private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
	/**
	 * Nothing in this stub sets the damage, so getDamage gives 0 for every item.
	 */
	private int damage;

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean hasLore() {
		return lore != null && !lore.isEmpty();
	}

	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<>(lore);
	}

	public boolean hasEnchants() {
		return !enchants.isEmpty();
	}

	public Map<Enchantment, Integer> getEnchants() {
		return new LinkedHashMap<>(enchants);
	}

	/**
	 * ignoreLevelRestriction is not looked at, so any level is stored, where Bukkit refuses a
	 * level above the enchantment's maximum when the flag is false.
	 */
	public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
		return !Objects.equals(enchants.put(enchantment, level), level);
	}

	public int getDamage() {
		return damage;
	}

	public boolean isEmpty() {
		return displayName == null && !hasLore() && enchants.isEmpty() && damage == 0;
	}

	@Override
	public ItemMeta clone() {
		try {
			ItemMeta copy = (ItemMeta) super.clone();
			copy.lore = getLore();
			copy.enchants = getEnchants();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ItemMeta)) {
			return false;
		}
		ItemMeta meta = (ItemMeta) other;
		return Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore) && enchants.equals(meta.enchants)
				&& damage == meta.damage;
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, enchants, damage);
	}

	@Override
	public String toString() {
		return (displayName == null ? "" : "\"" + displayName + "\"") + (hasLore() ? " lore " + lore : "") + (hasEnchants() ? " " + enchants : "");
	}
}

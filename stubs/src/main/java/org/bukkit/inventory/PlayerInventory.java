// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): 36 slots, the held one is slot
// 0; a stack put in is stored as a copy.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {

	/**
	 * Bukkit also has armour and off-hand slots from 36 up; here those indexes throw.
	 */
	private final ItemStack[] slots = new ItemStack[36];

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item == null || item.getType() == Material.AIR ? null : new ItemStack(item);
	}

	public ItemStack getItemInMainHand() {
		return slots[0] == null ? new ItemStack(Material.AIR, 0) : slots[0];
	}

	/**
	 * Fills stacks of the same item first, then empty slots; returns what did not fit.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int rest = items[i].getAmount();
			int max = items[i].getType().getMaxStackSize();
			for (int pass = 0; pass < 2 && rest > 0; pass++) {
				for (int slot = 0; slot < slots.length && rest > 0; slot++) {
					if (pass == 0 ? items[i].isSimilar(slots[slot]) : slots[slot] == null) {
						if (slots[slot] == null) {
							slots[slot] = new ItemStack(items[i]);
							slots[slot].setAmount(0);
						}
						int moved = Math.max(0, Math.min(rest, max - slots[slot].getAmount()));
						slots[slot].setAmount(slots[slot].getAmount() + moved);
						rest -= moved;
					}
				}
			}
			if (rest > 0) {
				ItemStack over = new ItemStack(items[i]);
				over.setAmount(rest);
				left.put(i, over);
			}
		}
		return left;
	}
}

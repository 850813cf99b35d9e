package org.talvirio.auctions.commands;

import static org.talvirio.auctions.main.Main.pl;

import java.io.IOException;
import java.util.Set;

import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.talvirio.auctions.functions.Functions;

/**
 * Hands a player the stacks stored for them in their current world group, then removes them from
 * storage.
 */
public class Claim {
	
	public void claim(Player p) {
		Functions funcs = new Functions();
		
		String worldGroup = funcs.getWorldGroup(p);
		Set<String> stored_in_group = null;
		// Stacks are stored per world group, so items from another group can only be claimed from
		// that group.
		if (pl.getStorage().contains("groups."+worldGroup)) {
			stored_in_group = pl.getStorage().getConfigurationSection("groups."+worldGroup).getKeys(false);
		}
	
		if (stored_in_group != null) {
			if (stored_in_group.contains(p.getUniqueId().toString())) {
				World world = p.getWorld();
				// The stacks are dropped at the player's feet, so a full inventory does not block
				// the claim.
				for (ItemStack is : funcs.getStoredItems(worldGroup, p.getUniqueId().toString())) {
					world.dropItem(p.getLocation(), is);
				}
				p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
				// The entry is cleared before saving so the same stacks cannot be claimed twice.
				pl.getStorage().set("groups."+worldGroup+"."+p.getUniqueId().toString(), null);

				String items_claimed = pl.getLanguage().getString("items_claimed");
				items_claimed = funcs.replacePrefix(items_claimed);
				funcs.msg(p, items_claimed);
				
				try {
					pl.getStorage().save(pl.getStorageFile());
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}else {
				String no_stored_items = pl.getLanguage().getString("no_stored_items");
				no_stored_items = funcs.replacePrefix(no_stored_items);
				funcs.msg(p, no_stored_items);	
			}
		}else {
			String no_stored_items = pl.getLanguage().getString("no_stored_items");
			no_stored_items = funcs.replacePrefix(no_stored_items);
			funcs.msg(p, no_stored_items);
		}	
	}
}

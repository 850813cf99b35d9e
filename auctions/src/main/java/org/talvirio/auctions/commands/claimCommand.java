/*
 * Hands a player the items held for them in Main.storage for their current world group, adding
 * each stack to their inventory and dropping what does not fit at their feet. The lookup is by
 * Player key first; if that misses, the keys are searched for a player with the same name, and
 * that entry is removed once its items are handed out.
 */
package org.talvirio.auctions.commands;

import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.talvirio.auctions.main.Main;
import org.talvirio.auctions.utils.WorldGroupCheck;

/**
 * Stateless holder for the claim command; item storage lives in Main.storage, keyed by world group
 * and then by Player.
 */
public class claimCommand {
    public static void claim(Player player) {
        String worldGroup = WorldGroupCheck.checkWorldGroup(player);

        if (Main.storage.containsKey(worldGroup)) {
            HashMap<Player, List<ItemStack>> playerStorage = Main.storage.get(worldGroup);
            // Direct lookup by Player object; a different instance with the same name misses here
            // and falls through to the name search below.
            if (playerStorage.containsKey(player)) {
                List<ItemStack> playerItems = playerStorage.get(player);
                if (!(playerItems.isEmpty())) {
                    for (ItemStack is : playerItems) {
                        // addItem returns the stacks that did not fit, and each of those is
                        // dropped at the player's location so nothing is lost.
                        for (ItemStack left : player.getInventory().addItem(is).values()) {
                            player.getWorld().dropItem(player.getLocation(), left);
                        }
                        // name of the item to be claimed
                        String displayname;
                        // checks if the item to be claimed has a custom name or not
                        if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
                            displayname = is.getItemMeta().getDisplayName();
                        } else {
                            displayname = is.getType().name();
                        }

                        // makes a variable of the claimed amount of the item
                        Integer amount = is.getAmount();
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou got &b" + amount + " &fx &b" + displayname + " &ffrom the storage."));
                    }
                    // The list is cleared but the player's key stays, so a later claim gets the
                    // "no stored items" message from the isEmpty branch.
                    playerItems.clear();
                    playerStorage.put(player, playerItems);
                    Main.storage.put(worldGroup, playerStorage);
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou don't have any stored items in this world."));
                }
            } else {
                // run stays null unless a stored player's name matches, which decides whether the
                // "no stored items" message is sent.
                Integer run = null;
                for (Player cplayer : playerStorage.keySet()) {
                    if (cplayer.getName().equals(player.getName())) {
                        List<ItemStack> playerItems = playerStorage.get(cplayer);
                        for (ItemStack is : playerItems) {
                            for (ItemStack left : player.getInventory().addItem(is).values()) {
                                player.getWorld().dropItem(player.getLocation(), left);
                            }
                            // name of the item to be claimed
                            String displayname;
                            // checks if the item to be claimed has a custom name or not
                            if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
                                displayname = is.getItemMeta().getDisplayName();
                            } else {
                                displayname = is.getType().name();
                            }

                            // makes a variable of the claimed amount of the item
                            Integer amount = is.getAmount();
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou got &b" + amount + " &fx &b" + displayname + " &ffrom the storage."));
                        }
                        // The matched entry is removed outright, and the break right after it
                        // stops iteration over keySet, which would otherwise continue over a map
                        // that changed mid-loop.
                        playerStorage.remove(cplayer);
                        Main.storage.put(worldGroup, playerStorage);
                        run = 1;
                        break;
                    }
                }
                if (run == null) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou don't have any stored items in this world."));
                }
            }
        } else {
            // No storage map exists for this group at all.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou don't have any stored items in this world."));
        }
    }
}

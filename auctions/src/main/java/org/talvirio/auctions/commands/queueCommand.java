/*
 * Lists every queued auction to a player, grouped by the queue keys in Main.queue. Each key maps
 * to a list of auction maps with the same fields used for running auctions: owner, ItemStack,
 * price, increment and autowin. Each auction prints several plain lines, plus one hoverable "<Item
 * Informations>" component whose tooltip holds name, lore, enchantments, material and durability.
 * The method only reads the queue.
 */
package org.talvirio.auctions.commands;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.talvirio.auctions.main.Main;

public class queueCommand {
	public static void queue(Player player) {
		// An empty queue map gives the single "no auctions queued" reply instead of any headers.
		if (!Main.queue.isEmpty()) {
			for (String unit: Main.queue.keySet()) {
				// Each queue key gets its own header line and closing line, even if its list holds
				// only one auction.
				player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&6------[" + unit + "]------"));
				List<HashMap<String, Object>> queuedList = Main.queue.get(unit);
				for (HashMap<String, Object> auc : queuedList) {
					// Increment and autowin are read as stored, so an auction started without them
					// shows them as null here, with no config fallback.
					Player hoster = (Player) auc.get("owner");
					ItemStack is = (ItemStack) auc.get("ItemStack");
					Integer amount = is.getAmount();
					Double price = (Double) auc.get("price");
					Double increment = (Double) auc.get("increment");
					Double autowin = (Double) auc.get("autowin");
					
					TextComponent item = new TextComponent();
					String displayname;
					if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
						displayname = is.getItemMeta().getDisplayName();
					}else {
						displayname = is.getType().name();
					}
					// The visible text is a fixed label; the item's real name only appears in the
					// tooltip, on its first line.
					TextComponent hoverText = new TextComponent("<Item Informations>");
					hoverText.setColor(ChatColor.AQUA);
					String shownInfos = displayname + "\n";
					// The lore lines follow the name, one per tooltip line, in their stored order.
					if (is.hasItemMeta() && is.getItemMeta().hasLore()) {
						for (String loreLine : is.getItemMeta().getLore()) {
							shownInfos += loreLine + "\n";
						}
					}
		    	// displays enchantments nicely
		    	if (is.getItemMeta().hasEnchants()) {
		    		Iterator <Enchantment> itemBroadcastKeySet = is.getEnchantments().keySet().iterator();
		    		while (itemBroadcastKeySet.hasNext()) {
		    			Enchantment ench = itemBroadcastKeySet.next();
		    			String str = ench.getKey().toString();
		    			// The "minecraft:" namespace is dropped and the numeral is built as in the
		    			// info command, so level 2 shows "II".
		    			str = str.replace("minecraft:", "");
		    			String enchLvL = "";
		    			if (is.getEnchantmentLevel(ench) == 1) {
		    				enchLvL = "I";
		    			}else if (is.getEnchantmentLevel(ench) == 2) {
		    				enchLvL = "II";
		    			}else if (is.getEnchantmentLevel(ench) == 3) {
		    				enchLvL = "III";
		    			}else if (is.getEnchantmentLevel(ench) == 4) {
		    				enchLvL = "IV";
		    			}else if (is.getEnchantmentLevel(ench) == 5) {
		    				enchLvL = "V";
		    			}else if (is.getEnchantmentLevel(ench) == 6) {
		    				enchLvL = "VI";
		    			}else if (is.getEnchantmentLevel(ench) == 7) {
		    				enchLvL = "VII";
		    			}else if (is.getEnchantmentLevel(ench) == 8) {
		    				enchLvL = "VIII";
		    			}else if (is.getEnchantmentLevel(ench) == 9) {
		    				enchLvL = "IX";
		    			}else if (is.getEnchantmentLevel(ench) == 10) {
		    				enchLvL = "X";
		    			}
		    			// &7 greys the enchantment line and &r resets it before the next line.
		    			shownInfos += "&7" + str + " " + enchLvL + "&r" + "\n";
		    		}
		    	}
		    	// displays material nicely
		    	shownInfos += "&7Material: " + is.getType().name() + "\n";
		    	
		    	// displays durability nicely
		    	Damageable dmg = (Damageable) is.getItemMeta();
		    	// Durability is the maximum minus the damage; a maximum of 1561 with 61 damage
		    	// shows "1500 / 1561".
		    	Integer dura = is.getType().getMaxDurability()-dmg.getDamage();
		    	shownInfos += "&7Durability: " + dura +" / " + is.getType().getMaxDurability() ;
		    	// Translation runs once over the joined tooltip, after all lines are added, so the
		    	// & codes become colours.
		    	shownInfos = ChatColor.translateAlternateColorCodes('&', shownInfos);
		    	hoverText.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(shownInfos)));
		    	item.addExtra(hoverText);
					
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&6-{" + hoster.getName() + "}-"));
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',"Amount: " + amount));
                    // This line prints the ItemStack's own string form, as a raw dump next to the
                    // formatted hover.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',"ItemStack: " + is));
                    
                    //for hoverable item data
                    player.spigot().sendMessage(item);
                    
                    
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',"Price: " + price));
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',"Autowin: " + autowin));
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',"Increment: " + increment));
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&6--------"));
				}
				// Closes one queue key's block after all of its auctions are listed.
				player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&6----------------------------"));
			}
		}else {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fCurrently are no auctions queued."));
		}

	}
}

/*
 * Builds a chat component announcing a started auction, with the item's name shown in aqua.
 * Hovering over the name reveals the item's name, lore, material and damage. createHover returns
 * it as Object, so callers must cast it back to TextComponent.
 */
package org.talvirio.auctions.utils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public class Hover {

	public Hover(){
			
	}

	public Object createHover(ItemStack is, Player player) {
		TextComponent item = new TextComponent();

		String displayname = "";
		// Uses the custom display name when one is set, and otherwise the material's enum name,
		// for example DIAMOND_SWORD.
		if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
			displayname = is.getItemMeta().getDisplayName();
		} else {
			displayname = is.getType().name();
		}

		TextComponent hoverText = new TextComponent(displayname);
		hoverText.setColor(ChatColor.AQUA);

		String shownInfos = displayname + "\n";

		if (is.getItemMeta().hasLore()) {
			for (String loreLine : is.getItemMeta().getLore()) {
				shownInfos += loreLine + "\n";
			}
		}
		shownInfos += "&7Material: " + is.getType().name() + "\n";
		Damageable dmg = ((Damageable) is.getItemMeta());
		// Shows the damage taken against the material's maximum durability, for example "12 /
		// 250".
		shownInfos += "&7Damaged: " + dmg.getDamage() + " / " + is.getType().getMaxDurability();

		// Translation runs once after every line is joined, so '&' codes in the lore and in the
		// '&7' labels are converted together.
		shownInfos = ChatColor.translateAlternateColorCodes('&', shownInfos);

		HoverEvent hover = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				new Content[] { new Text(shownInfos) });

		hoverText.setHoverEvent(hover);

		item.addExtra(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou successfully started an auction of &bplaceholder&f x "));
		item.addExtra(hoverText);
		item.addExtra(ChatColor.translateAlternateColorCodes('&', "&f."));

		return item;

	}

}

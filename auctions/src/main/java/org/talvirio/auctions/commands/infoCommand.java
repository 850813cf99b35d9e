/*
 * Shows a player the auction running in their world group, or says that none is running. The group
 * name from WorldGroupCheck picks one entry of Main.auctions, a map of fields such as "ItemStack",
 * "owner" and "price". A single chat component is built in three parts: a prefix with owner and
 * amount, then the item name in aqua with a hover tooltip, then price, increment and the optional
 * autowin. The tooltip holds the name, lore, enchantments, material and durability.
 */
package org.talvirio.auctions.commands;

import java.util.HashMap;
import java.util.Iterator;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.talvirio.auctions.main.Main;
import org.talvirio.auctions.utils.WorldGroupCheck;

public class infoCommand {
	/**
	 * Reads only the shared Main.auctions map and Main.config and changes neither, so it can be
	 * called at any time.
	 */
	public static void info(Player player) {
		String group = WorldGroupCheck.checkWorldGroup(player);
		
		// A group with no key in Main.auctions has no auction, so the player gets the plain text
		// reply at the end instead.
		if (Main.auctions.containsKey(group)) {
			HashMap<String, Object> auction = Main.auctions.get(group);
			
			//show item nice 
			ItemStack is = (ItemStack) auction.get("ItemStack");
	    	Player owner = (Player) auction.get("owner");
	    	// Autowin and increment may be null, because the start command passes null for
	    	// optional arguments that were left out.
	    	Double autowin = (Double) auction.get("autowin");
	    	Double price = (Double) auction.get("price");
	    	Double increment = (Double) auction.get("increment");
	    	
	    	TextComponent itemBroadcast = new TextComponent();
	    	
	    	String itemBroadcastDisplayname;//name of item
	    	// Tooltip lines are joined with "\n" and keep raw & codes until the single translation
	    	// step once every line is added.
	    	String itemBroadcastShownInfos = "";//hover info of item
	    	// Without a custom display name, the material enum name is shown instead, such as
	    	// DIAMOND_SWORD.
	    	if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
	    		itemBroadcastDisplayname = is.getItemMeta().getDisplayName();
	    	}else {
	    		itemBroadcastDisplayname = is.getType().name();
	    	}
	    	TextComponent itemBroadcasthoverText = new TextComponent(itemBroadcastDisplayname);
	    	itemBroadcasthoverText.setColor(ChatColor.AQUA);
	    	
	    	itemBroadcastShownInfos += itemBroadcastDisplayname + "\n";
	    	
	    	//Displays item lore
	    	
	    	if (is.getItemMeta().hasLore()) {
	    		for (String itemBroadcastLoreLine : is.getItemMeta().getLore()) {
	    			itemBroadcastShownInfos += itemBroadcastLoreLine + "\n";
	    		}
	    	}
	    	
	    	// displays enchantments nicely
	    	if (is.getItemMeta().hasEnchants()) {
	    		Iterator <Enchantment> itemBroadcastKeySet = is.getEnchantments().keySet().iterator();
	    		while (itemBroadcastKeySet.hasNext()) {
	    			Enchantment ench = itemBroadcastKeySet.next();
	    			// Enchantment keys are namespaced, so "minecraft:sharpness" becomes
	    			// "sharpness".
	    			String str = ench.getKey().toString();
	    			str = str.replace("minecraft:", "");
	    			String enchLvL = "";
	    			// Levels 1 to 10 map to Roman numerals; for example, a level of 3 gives "III".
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
	    			// &7 turns the line grey and &r resets it, so the colour does not carry onto
	    			// the next tooltip line.
	    			itemBroadcastShownInfos += "&7" + str + " " + enchLvL + "&r" + "\n";
	    		}
	    	}
	    	
	    	// displays material nicely
	    	itemBroadcastShownInfos += "&7Material: " + is.getType().name() + "\n";
	    	
	    	// displays durability nicely
	    	Damageable itemBroadcastdmg = (Damageable) is.getItemMeta();
	    	// Remaining durability is the maximum minus the damage taken; for a maximum of 250 and
	    	// a damage of 40, the tooltip reads "Durability: 210 / 250".
	    	Integer itemBroadcastdura = is.getType().getMaxDurability()-itemBroadcastdmg.getDamage();
	    	itemBroadcastShownInfos += "&7Durability: " + itemBroadcastdura +" / " + is.getType().getMaxDurability() ;
	    	itemBroadcastShownInfos = ChatColor.translateAlternateColorCodes('&', itemBroadcastShownInfos);
	    	itemBroadcasthoverText.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(itemBroadcastShownInfos)));
	    	
	    	//increment
	    	if (increment == null) {
	    		// When no increment was given at start, the configured base_increment is shown in
	    		// its place.
	    		increment = Main.config.getDouble("base_increment");
	    	}
	    	
	    	//display autowin
	    	String autowinString = "";
	    	// The autowin text stays empty, and is left out of the message, unless the auction has
	    	// one set.
	    	if (autowin != null) {
	    		autowinString = ChatColor.translateAlternateColorCodes('&', "Autowin: &b" + autowin + " $&f.");
	    	}
	    	
	    	
	    	// Only the word changes with the count: 1 gives "Item 1 x" and 3 gives "Items 3 x".
	    	if (is.getAmount() >= 2) {
	    		itemBroadcast.addExtra(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fOwner: &b" + owner.getName() + " &f. Items &b" + is.getAmount()  + " &fx "));	
	    	}else {		
	    		itemBroadcast.addExtra(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fOwner: &b" + owner.getName() + " &f. Item &b" + is.getAmount()  + " &fx "));	
	    	}
	    	// The order matters: prefix, then the hoverable name, then the price tail, so the name
	    	// sits inside the sentence.
	    	itemBroadcast.addExtra(itemBroadcasthoverText);
	    	itemBroadcast.addExtra(ChatColor.translateAlternateColorCodes('&', 	"&f. Price: &b" + price + " $&f. "
						+ "Bid increment: &b" + increment + " $&f. " + autowinString));
	    	//Send messages
	    	player.spigot().sendMessage(itemBroadcast);		
			
		}else {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&e[Auctions] &fThere are currently no auctions running in your world."));
		}
		
	}
	


}

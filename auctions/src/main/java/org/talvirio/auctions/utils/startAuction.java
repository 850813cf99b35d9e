/*
 * Starts item auctions for a player on a Bukkit server, either at once or by adding them to a
 * waiting list per world group. startAuctionNow checks the held item, price and amount, then
 * resolves the player's world group through WorldGroupCheck. If Main.auctions has no entry for
 * that group, it takes the items out of the inventory, stores an auction map in Main.auctions,
 * messages the owner and every online player not in Main.toggled with a hoverable item tooltip,
 * and calls Timer.startTimer with the configured maxTime. Otherwise it takes the items and appends
 * the auction map to the group's list in Main.queue, bounded by the configured maxQueue.
 * startAuctionNowByTimer only announces a given stack and starts the timer for a given group; it
 * touches no inventory and writes neither Main.auctions nor Main.queue.
 */
package org.talvirio.auctions.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.talvirio.auctions.main.Main;

/**
 * Holds no state of its own: both methods are static, and everything they share lives in the
 * static maps and config on Main.
 */
public class startAuction {
    
    /**
     * Reports each rejected input to the player as a chat message and returns without changing the
     * inventory. When the world group already has an auction it queues instead of starting.
     * increment and autowin may be null; price and amount are boxed and are checked before use.
     */
    public static void startAuctionNow(Player player, Integer amount, Double price, @Nullable Double increment, @Nullable Double autowin){
        
        
        // An empty main hand is reported either as null or as an AIR stack, so both cases are
        // rejected before the stack is copied.
        if(player.getInventory().getItemInMainHand() == null || player.getInventory().getItemInMainHand().getType() == Material.AIR){
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou are not holding an item in you main hand."));
        } else {
            
            // Written as a negated comparison so that NaN is also rejected, because NaN >= 0.0 is
            // false; 0.0 itself passes.
            if(!(price >= 0.0)){
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYour price has to be at least 0.0 $."));
            } else if(amount == null || amount <= 0){
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYour amount has to be at least 1."));
            } else {
                // The group name is the key for both Main.auctions and Main.queue; an existing
                // entry in Main.auctions means an auction is running there, which sends this call
                // to the queue branch below.
                String ifGroup = WorldGroupCheck.checkWorldGroup(player);
                if(!(Main.auctions.containsKey(ifGroup))){
                    
                    
                    // A copy of the held stack. It is later resized with setAmount and stored as
                    // the auction item, so the items left in the hand are not changed by it.
                    ItemStack is = new ItemStack(player.getInventory().getItemInMainHand());
                    
                    // amount is counted down by the removal loop, so the requested count is kept
                    // here for the messages and for the stored stack size.
                    Integer originalAmount = amount;
                    
                    // Inventory slot indices whose stacks match the held item, filled in ascending
                    // slot order, which is also the order items are taken from.
                    List<Integer> allItems = new ArrayList<Integer>();

                    // Slots 0 to 35 are the hotbar and main storage of a player inventory; armour
                    // and off-hand slots are not searched.
                    for(int slot = 0; slot < 36; slot++){
                        if(player.getInventory().getItem(slot) != null){
                            ItemStack slotStack = player.getInventory().getItem(slot);
                            // A slot matches when its meta and its material equal those of the
                            // copied stack; stack size plays no part, so partial stacks of the
                            // same item count, and the held slot itself always matches.
                            if(slotStack.getItemMeta().equals(is.getItemMeta())){
                                if(slotStack.getType().equals(is.getType())){
                                    allItems.add(slot);
                                }
                            }
                        }
                    }
                    
                    // Total count across all matching slots, used to reject a request larger than
                    // what the player owns before anything is removed.
                    Integer amountOfItemsInInventory = 0;

                    for(Integer slotNumber : allItems){
                        Integer amountNumber = player.getInventory().getItem(slotNumber).getAmount();
                        amountOfItemsInInventory += amountNumber;
                    }
                    
                    // Takes items greedily in slot order. Example: asking for 40 with 16 in slot 0
                    // and 64 in slot 3 clears slot 0 (amount becomes 24), then cuts slot 3 from 64
                    // to 40 and stops.
                    if(amountOfItemsInInventory >= amount){

                        for(Integer slot : allItems){
                            // Reached when an earlier stack held exactly the remaining count and
                            // brought amount to zero, so no further slot is touched.
                            if(amount == 0){
                                break;
                            }

                            ItemStack itemStackOfSlot = player.getInventory().getItem(slot);
                            Integer amountOfitemStackOfSlot = itemStackOfSlot.getAmount();
                            if(amount < amountOfitemStackOfSlot){
                                // This stack holds more than is still needed, so only the
                                // difference stays in the slot and the loop ends.
                                itemStackOfSlot.setAmount(amountOfitemStackOfSlot-amount);
                                player.getInventory().setItem(slot, itemStackOfSlot);
                                break;
                            } else {
                                amount = (amount - amountOfitemStackOfSlot);
                                // The whole stack is used up, so the slot is emptied and the rest
                                // is taken from the next matching slot.
                                player.getInventory().setItem(slot, null);
                            }
                        }
                    } else {
                        // Nothing has been removed at this point, because the total is checked
                        // before the removal loop runs.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou can't auction more than you have. You have an amount of "+amountOfItemsInInventory+"."));
                        return;
                    }
                    
                    
                    allItems.clear();
                    
                    // The confirmation is built from three parts: a colored text prefix, the
                    // hoverable item name and a closing period.
                    TextComponent item = new TextComponent();

                    String displayname;
                    // Falls back to the material's enum name, such as DIAMOND_SWORD, when the item
                    // has no custom display name.
                    if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
                        displayname = is.getItemMeta().getDisplayName();
                    } else {
                        displayname = is.getType().name();
                    }
                    TextComponent hoverText = new TextComponent(displayname);
                    hoverText.setColor(ChatColor.AQUA);
                    // Tooltip text: the name, each lore line, one line per enchantment, then
                    // material and durability, separated by newlines.
                    String shownInfos = displayname + "\n";
                    if (is.getItemMeta().hasLore()) {
                                for (String loreLine : is.getItemMeta().getLore()) {
                                    shownInfos += loreLine + "\n";
                                }
                            }
                    if(is.getItemMeta().hasEnchants()){
                                // Enchantment keys come as namespaced strings such as
                                // minecraft:sharpness, and removing the namespace leaves
                                // sharpness.
                                for(Enchantment ench : is.getEnchantments().keySet()){
                                    String str = ench.getKey().toString();
                                    str = str.replace("minecraft:", "");
                                    String enchLvL = "";
                                    // Levels 1 to 10 map to Roman numerals; any other level leaves
                                    // the string empty, so that line shows only the name and a
                                    // trailing space.
                                    if(is.getEnchantmentLevel(ench) == 1){
                                        enchLvL = "I";
                                    } else if(is.getEnchantmentLevel(ench) == 2){
                                        enchLvL = "II";
                                    } else if(is.getEnchantmentLevel(ench) == 3){
                                        enchLvL = "III";
                                    } else if(is.getEnchantmentLevel(ench) == 4){
                                        enchLvL = "IV";
                                    } else if(is.getEnchantmentLevel(ench) == 5){
                                        enchLvL = "V";
                                    } else if(is.getEnchantmentLevel(ench) == 6){
                                        enchLvL = "VI";
                                    } else if(is.getEnchantmentLevel(ench) == 7){
                                        enchLvL = "VII";
                                    } else if(is.getEnchantmentLevel(ench) == 8){
                                        enchLvL = "VIII";
                                    } else if(is.getEnchantmentLevel(ench) == 9){
                                        enchLvL = "IX";
                                    } else if(is.getEnchantmentLevel(ench) == 10){
                                        enchLvL = "X";
                                    }
                                    
                                    // The ampersand codes set grey for the line and reset after
                                    // it; they turn into color codes only at the translation step
                                    // below.
                                    shownInfos += "&7"+str+" "+enchLvL+"&r\n";
                                }
                            }
                    shownInfos += "&7Material: " + is.getType().name() + "\n";
                            // Remaining durability is the material's maximum minus the damage on
                            // the meta. Example: maximum 1561 and damage 61 give "1500 / 1561"; a
                            // material without durability shows a maximum of 0.
                            Damageable dmg = (Damageable) is.getItemMeta();
                            Integer dura = is.getType().getMaxDurability() - dmg.getDamage();
                    shownInfos += "&7Durability: " + dura + " / " + is.getType().getMaxDurability();
                    // Translation runs once on the finished text, so ampersand codes inside lore
                    // lines are converted along with the ones added here.
                    shownInfos = ChatColor.translateAlternateColorCodes('&', shownInfos);
                    // Shows the tooltip when the item name in chat is hovered.
                    hoverText.setHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                new Content[]{new Text(shownInfos)}));

                    // Uses originalAmount because amount has been counted down by the removal
                    // loop.
                    item.addExtra(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou successfully started an auction of &b"+originalAmount+"&f x "));
                    item.addExtra(hoverText);
                    item.addExtra(ChatColor.translateAlternateColorCodes('&', "&f."));


                    player.spigot().sendMessage(item);
                    
                    



                        // Scans every group in Main.worlds for the player's world name; if the
                        // world is listed in several groups the last one iterated wins, and
                        // myGroup stays null when none lists it.
                        String myGroup = null;
                        for(String group : Main.worlds.keySet()){
                            List<String> worlds = Main.worlds.get(group);
                            if(worlds.contains(player.getWorld().getName())){
                                myGroup = group;
                            }
                        }
                        
                        // Keys of a running auction entry: ItemStack, autowin, price, increment,
                        // owner and amount; increment and autowin are stored as passed and may be
                        // null.
                        HashMap<String, Object> auction = new HashMap<>();
                        // The stored copy is set to the auctioned amount, which the removal loop
                        // has taken from the inventory.
                        is.setAmount(originalAmount);
                        auction.put("ItemStack", is);
                        auction.put("autowin", autowin);
                        auction.put("price", price);
                        auction.put("increment", increment);
                        auction.put("owner", player);
                        auction.put("amount", originalAmount);
                        // Warns the player when no configured group contains the current world.
                        if(myGroup == null){
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &cFatal Error: This world doesnt exist in any config!"));
                        }
                        // This entry is what the containsKey check at the top finds on later
                        // calls, so any further auction in this group is queued until the entry is
                        // removed.
                        Main.auctions.put(myGroup, auction);


                    // Broadcasts to every online player not in Main.toggled; players who have
                    // toggled announcements off get nothing.
                    for(Player onlinePlayer : Bukkit.getOnlinePlayers()){
                            if(!Main.toggled.contains(onlinePlayer)){
                                TextComponent itemBroadcast = new TextComponent();

                                // The name and tooltip text are rebuilt from the same stack for
                                // each recipient.
                                String itemBroadcastDisplayname;
                                if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
                                    itemBroadcastDisplayname = is.getItemMeta().getDisplayName();
                                } else {
                                    itemBroadcastDisplayname = is.getType().name();
                                }
                                TextComponent itemBroadcasthoverText = new TextComponent(itemBroadcastDisplayname);
                                itemBroadcasthoverText.setColor(ChatColor.AQUA);
                                // Starts from the display name chosen for the owner's message
                                // above, which comes from the same stack.
                                String itemBroadcastShownInfos = displayname + "\n";
                                if (is.getItemMeta().hasLore()) {
                                    for (String itemBroadcastLoreLine : is.getItemMeta().getLore()) {
                                        itemBroadcastShownInfos += itemBroadcastLoreLine + "\n";
                                    }
                                }
                                if (is.getItemMeta().hasLore()) {
                                    for (String loreLine : is.getItemMeta().getLore()) {
                                        itemBroadcastShownInfos += loreLine + "\n";
                                    }
                                }
                                if(is.getItemMeta().hasEnchants()){
                                    for(Enchantment ench : is.getEnchantments().keySet()){
                                        String str = ench.getKey().toString();
                                        str = str.replace("minecraft:", "");
                                        String enchLvL = "";
                                        if(is.getEnchantmentLevel(ench) == 1){
                                            enchLvL = "I";
                                        } else if(is.getEnchantmentLevel(ench) == 2){
                                            enchLvL = "II";
                                        } else if(is.getEnchantmentLevel(ench) == 3){
                                            enchLvL = "III";
                                        } else if(is.getEnchantmentLevel(ench) == 4){
                                            enchLvL = "IV";
                                        } else if(is.getEnchantmentLevel(ench) == 5){
                                            enchLvL = "V";
                                        } else if(is.getEnchantmentLevel(ench) == 6){
                                            enchLvL = "VI";
                                        } else if(is.getEnchantmentLevel(ench) == 7){
                                            enchLvL = "VII";
                                        } else if(is.getEnchantmentLevel(ench) == 8){
                                            enchLvL = "VIII";
                                        } else if(is.getEnchantmentLevel(ench) == 9){
                                            enchLvL = "IX";
                                        } else if(is.getEnchantmentLevel(ench) == 10){
                                            enchLvL = "X";
                                        }

                                        itemBroadcastShownInfos += "&7"+str+" "+enchLvL+"&r\n";
                                    }
                                }
                                itemBroadcastShownInfos += "&7Material: " + is.getType().name() + "\n";
                                        Damageable itemBroadcastdmg = (Damageable) is.getItemMeta();
                                        Integer itemBroadcastdura = is.getType().getMaxDurability() - itemBroadcastdmg.getDamage();
                                itemBroadcastShownInfos += "&7Durability: " + itemBroadcastdura + " / " + is.getType().getMaxDurability();
                                itemBroadcastShownInfos = ChatColor.translateAlternateColorCodes('&', itemBroadcastShownInfos);
                                itemBroadcasthoverText.setHoverEvent(new HoverEvent(
                                            HoverEvent.Action.SHOW_TEXT,
                                            new Content[]{new Text(itemBroadcastShownInfos)}));

                                // Fills in the configured base increment for the announcement when
                                // none was given; this writes the parameter, so recipients after
                                // the first see the same value, while the map stored earlier keeps
                                // what was passed.
                                if(increment == null){
                                    increment = Main.config.getDouble("base_increment");
                                }
                                String autowinString = "";
                                // The autowin sentence is appended only when an autowin value was
                                // given; otherwise the empty string adds nothing.
                                if(!(autowin == null)){
                                    autowinString = ChatColor.translateAlternateColorCodes('&', "The autowin amounts &b"+autowin+" $&f.");
                                }
                                itemBroadcast.addExtra(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &b"+player.getName()+" &fstarted an auction of &b"+originalAmount+" &fx "));
                                itemBroadcast.addExtra(hoverText);
                                itemBroadcast.addExtra(ChatColor.translateAlternateColorCodes('&', "&f for &b"+price+" $&f. The auction bid increment amounts &b"+increment+" $&f. Type &b/auc bid &fto bid on the auction."+autowinString));

                                onlinePlayer.spigot().sendMessage(itemBroadcast);



                            }

                        }
                    
                        // Starts the timer for the group under which this auction was stored,
                        // using the configured maxTime.
                        Integer maxTime = Main.config.getInt("maxTime");
                        Timer.startTimer(maxTime, myGroup);
                    
                    
                    
                // an auction is already running in this world group, put in the queue  
                } else {
                    
                    // Uses the existing waiting list for this group, or an empty one so the size
                    // check below works for a group with no queue yet.
                    List<HashMap<String, Object>> queueForGroup;
                    if(Main.queue.containsKey(ifGroup)){
                        queueForGroup = Main.queue.get(ifGroup);
                    } else {
                        queueForGroup = new ArrayList<>();
                    }
                    // Queue length is capped by maxQueue: with maxQueue 3 and three auctions
                    // waiting, a fourth is refused and nothing is removed.
                    if(queueForGroup.size() < Main.config.getInt("maxQueue")){

                    
                    // Resolves the group again; it is the key under which the queued list is
                    // stored below.
                    String playerWorldGroup = WorldGroupCheck.checkWorldGroup(player);
                    // A copy of the held stack, so resizing it for the queue entry leaves the hand
                    // unchanged.
                    ItemStack is = new ItemStack(player.getInventory().getItemInMainHand());
                    
                    Integer originalAmount = amount;
                    
                    // collecting the slots holding our item
                    List<Integer> allItems = new ArrayList<Integer>();

                    // Same slot search as in the immediate-start branch: slots 0 to 35, matching
                    // by meta and material.
                    for(int slot = 0; slot < 36; slot++){
                        if(player.getInventory().getItem(slot) != null){
                            ItemStack slotStack = player.getInventory().getItem(slot);
                            if(slotStack.getItemMeta().equals(is.getItemMeta())){
                                if(slotStack.getType().equals(is.getType())){
                                    allItems.add(slot);
                                }
                            }
                        }
                    }
                    
                    Integer amountOfItemsInInventory = 0;

                    for(Integer slotNumber : allItems){
                        Integer amountNumber = player.getInventory().getItem(slotNumber).getAmount();
                        amountOfItemsInInventory += amountNumber;
                    }
                    // Items are taken out when the auction is queued, not when it later starts;
                    // this uses the same greedy, slot-ordered removal as above.
                    if(amountOfItemsInInventory >= amount){

                        for(Integer slot : allItems){
                            if(amount == 0){
                                break;
                            }

                            ItemStack itemStackOfSlot = player.getInventory().getItem(slot);
                            Integer amountOfitemStackOfSlot = itemStackOfSlot.getAmount();
                            if(amount < amountOfitemStackOfSlot){
                                itemStackOfSlot.setAmount(amountOfitemStackOfSlot-amount);
                                player.getInventory().setItem(slot, itemStackOfSlot);
                                break;
                            } else {
                                amount = (amount - amountOfitemStackOfSlot);
                                player.getInventory().setItem(slot, null);
                            }
                        }
                    
                    // With an existing list the entry is appended to it; otherwise a new one-entry
                    // list is created and stored under the group.
                    if(Main.queue.containsKey(ifGroup)){

                        List<HashMap<String, Object>> queuedAucs = Main.queue.get(playerWorldGroup);


                        // Queue entries hold owner, ItemStack, increment, autowin, price and
                        // WorldGroup; there is no amount key, so the count travels as the stack
                        // size set next.
                        HashMap<String, Object> auction = new HashMap<>();
                        auction.put("owner", player);
                        // The copy is set to the auctioned amount, as for an immediate start.
                        is.setAmount(originalAmount);
                        auction.put("ItemStack", is);
                        auction.put("increment", increment);
                        auction.put("autowin", autowin);
                        auction.put("price", price);
                        // The group is stored in the entry as well as used as the map key.
                        auction.put("WorldGroup", WorldGroupCheck.checkWorldGroup(player));

                        queuedAucs.add(auction);
                        // stores the list in the queue under the world group
                        Main.queue.put(playerWorldGroup, queuedAucs);

                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYour auction has been queued."));
                    } else {  

                        // First queued auction for this group.
                        List<HashMap<String, Object>> queuedAucs = new ArrayList<>();


                        HashMap<String, Object> auction = new HashMap<>();
                        auction.put("owner", player);
                        is.setAmount(originalAmount);
                        auction.put("ItemStack", is);
                        auction.put("increment", increment);
                        auction.put("autowin", autowin);
                        auction.put("price", price);
                        // Same fields as the entry built for an existing list.
                        auction.put("WorldGroup", WorldGroupCheck.checkWorldGroup(player));

                        queuedAucs.add(auction);
                        // stores the list in the queue under the world group
                        Main.queue.put(playerWorldGroup, queuedAucs);

                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYour auction has been queued."));
                    }
                    } else {
                        // Reached when the player owns fewer matching items than requested; the
                        // inventory is left as it was.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fSorry, but you can't auction more than you have."));
                    }
                    } else {
                        // Reached when the queue for this group is already at maxQueue; nothing
                        // has been removed from the inventory.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fThe auction couldn't get queued because the queue is full."));
                    }
                }
            }  
        }
    }
        /**
         * Announces a given stack to its owner and to non-toggled online players and starts the
         * timer for the given group. It neither checks nor removes inventory items and writes
         * neither Main.auctions nor Main.queue, so the caller provides the stack and handles any
         * bookkeeping. increment and autowin may be null, as in startAuctionNow.
         */
        public static void startAuctionNowByTimer(Player player, String WorldGroup, ItemStack is, Integer amount, Double price, @Nullable Double increment, @Nullable Double autowin){


                    
                    
                    
                    // Owner confirmation, built the same way as in startAuctionNow, with the
                    // passed amount as the count.
                    TextComponent item = new TextComponent();

                    String displayname;
                    if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
                        displayname = is.getItemMeta().getDisplayName();
                    } else {
                        displayname = is.getType().name();
                    }
                    TextComponent hoverText = new TextComponent(displayname);
                    hoverText.setColor(ChatColor.AQUA);
                    // Same tooltip layout as above: name, lore, enchantments, material and
                    // durability.
                    String shownInfos = displayname + "\n";
                    if (is.getItemMeta().hasLore()) {
                                for (String loreLine : is.getItemMeta().getLore()) {
                                    shownInfos += loreLine + "\n";
                                }
                            }
                    if(is.getItemMeta().hasEnchants()){
                                for(Enchantment ench : is.getEnchantments().keySet()){
                                    String str = ench.getKey().toString();
                                    str = str.replace("minecraft:", "");
                                    String enchLvL = "";
                                    // Same Roman numeral mapping for levels 1 to 10; other levels
                                    // give an empty suffix.
                                    if(is.getEnchantmentLevel(ench) == 1){
                                        enchLvL = "I";
                                    } else if(is.getEnchantmentLevel(ench) == 2){
                                        enchLvL = "II";
                                    } else if(is.getEnchantmentLevel(ench) == 3){
                                        enchLvL = "III";
                                    } else if(is.getEnchantmentLevel(ench) == 4){
                                        enchLvL = "IV";
                                    } else if(is.getEnchantmentLevel(ench) == 5){
                                        enchLvL = "V";
                                    } else if(is.getEnchantmentLevel(ench) == 6){
                                        enchLvL = "VI";
                                    } else if(is.getEnchantmentLevel(ench) == 7){
                                        enchLvL = "VII";
                                    } else if(is.getEnchantmentLevel(ench) == 8){
                                        enchLvL = "VIII";
                                    } else if(is.getEnchantmentLevel(ench) == 9){
                                        enchLvL = "IX";
                                    } else if(is.getEnchantmentLevel(ench) == 10){
                                        enchLvL = "X";
                                    }
                                    
                                    shownInfos += "&7"+str+" "+enchLvL+"&r\n";
                                }
                            }
                    shownInfos += "&7Material: " + is.getType().name() + "\n";
                            // Durability is computed as maximum minus damage, as in
                            // startAuctionNow.
                            Damageable dmg = (Damageable) is.getItemMeta();
                            Integer dura = is.getType().getMaxDurability() - dmg.getDamage();
                    shownInfos += "&7Durability: " + dura + " / " + is.getType().getMaxDurability();
                    shownInfos = ChatColor.translateAlternateColorCodes('&', shownInfos);
                    hoverText.setHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                new Content[]{new Text(shownInfos)}));

                    // amount is shown as passed; this method does not change it.
                    item.addExtra(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &fYou successfully started an auction of &b"+amount+"&f x "));
                    item.addExtra(hoverText);
                    item.addExtra(ChatColor.translateAlternateColorCodes('&', "&f."));


                    player.spigot().sendMessage(item);
                    
                    

                        
                    // Broadcast to every online player not in Main.toggled, with a tooltip rebuilt
                    // per recipient.
                    for(Player onlinePlayer : Bukkit.getOnlinePlayers()){
                            if(!Main.toggled.contains(onlinePlayer)){
                                TextComponent itemBroadcast = new TextComponent();

                                String itemBroadcastDisplayname;
                                if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
                                    itemBroadcastDisplayname = is.getItemMeta().getDisplayName();
                                } else {
                                    itemBroadcastDisplayname = is.getType().name();
                                }
                                TextComponent itemBroadcasthoverText = new TextComponent(itemBroadcastDisplayname);
                                itemBroadcasthoverText.setColor(ChatColor.AQUA);
                                String itemBroadcastShownInfos = displayname + "\n";
                                if (is.getItemMeta().hasLore()) {
                                    for (String itemBroadcastLoreLine : is.getItemMeta().getLore()) {
                                        itemBroadcastShownInfos += itemBroadcastLoreLine + "\n";
                                    }
                                }
                                if (is.getItemMeta().hasLore()) {
                                    for (String loreLine : is.getItemMeta().getLore()) {
                                        itemBroadcastShownInfos += loreLine + "\n";
                                    }
                                }
                                if(is.getItemMeta().hasEnchants()){
                                    for(Enchantment ench : is.getEnchantments().keySet()){
                                        String str = ench.getKey().toString();
                                        str = str.replace("minecraft:", "");
                                        String enchLvL = "";
                                        if(is.getEnchantmentLevel(ench) == 1){
                                            enchLvL = "I";
                                        } else if(is.getEnchantmentLevel(ench) == 2){
                                            enchLvL = "II";
                                        } else if(is.getEnchantmentLevel(ench) == 3){
                                            enchLvL = "III";
                                        } else if(is.getEnchantmentLevel(ench) == 4){
                                            enchLvL = "IV";
                                        } else if(is.getEnchantmentLevel(ench) == 5){
                                            enchLvL = "V";
                                        } else if(is.getEnchantmentLevel(ench) == 6){
                                            enchLvL = "VI";
                                        } else if(is.getEnchantmentLevel(ench) == 7){
                                            enchLvL = "VII";
                                        } else if(is.getEnchantmentLevel(ench) == 8){
                                            enchLvL = "VIII";
                                        } else if(is.getEnchantmentLevel(ench) == 9){
                                            enchLvL = "IX";
                                        } else if(is.getEnchantmentLevel(ench) == 10){
                                            enchLvL = "X";
                                        }

                                        itemBroadcastShownInfos += "&7"+str+" "+enchLvL+"&r\n";
                                    }
                                }
                                itemBroadcastShownInfos += "&7Material: " + is.getType().name() + "\n";
                                        Damageable itemBroadcastdmg = (Damageable) is.getItemMeta();
                                        Integer itemBroadcastdura = is.getType().getMaxDurability() - itemBroadcastdmg.getDamage();
                                itemBroadcastShownInfos += "&7Durability: " + itemBroadcastdura + " / " + is.getType().getMaxDurability();
                                itemBroadcastShownInfos = ChatColor.translateAlternateColorCodes('&', itemBroadcastShownInfos);
                                itemBroadcasthoverText.setHoverEvent(new HoverEvent(
                                            HoverEvent.Action.SHOW_TEXT,
                                            new Content[]{new Text(itemBroadcastShownInfos)}));

                                // Fills in the configured base increment for the message when none
                                // was passed, for this and every later recipient.
                                if(increment == null){
                                    increment = Main.config.getDouble("base_increment");
                                }
                                String autowinString = "";
                                if(!(autowin == null)){
                                    autowinString = ChatColor.translateAlternateColorCodes('&', "The autowin amounts &b"+autowin+" $&f.");
                                }
                                // Names the stack owner and the passed count in the broadcast.
                                itemBroadcast.addExtra(ChatColor.translateAlternateColorCodes('&', "&e[Auctions] &b"+player.getName()+" &fstarted an auction of &b"+amount+" &fx "));
                                itemBroadcast.addExtra(hoverText);
                                itemBroadcast.addExtra(ChatColor.translateAlternateColorCodes('&', "&f for &b"+price+" $&f. The auction bid increment amounts &b"+increment+" $&f. Type &b/auc bid &fto bid on the auction."+autowinString));

                                onlinePlayer.spigot().sendMessage(itemBroadcast);



                            }

                        }
                        
                        // start the timer

                    
                        Integer maxTime = Main.config.getInt("maxTime");
                        // Starts the timer for the world group passed by the caller, using the
                        // configured maxTime.
                        Timer.startTimer(maxTime, WorldGroup);
    
    }
        
    

    
}

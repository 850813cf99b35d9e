/*
 * Runs one auction's countdown as a repeating Bukkit task and settles it when time runs out or
 * when a bid reaches the autowin price. startTimer schedules a runnable every 20 ticks that reads
 * and changes static maps in Main keyed by world group: auctions, bidders, storage for items that
 * cannot be handed over directly, and queue of waiting auctions, plus the toggled collection of
 * players left out of broadcasts. In the last ten seconds the task broadcasts countdown lines
 * carrying a hover card that describes the item. At -1 it pays the owner through the Vault
 * economy, gives the item to the winner, back to the owner or into storage, clears the group's
 * entries, starts the next queued auction through startAuction, and cancels itself. Each run also
 * ends the auction early the same way once the current bid reaches the autowin price.
 */
package org.talvirio.auctions.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.talvirio.auctions.main.Main;

/**
 * Holds only static members; the task handle below is shared by every auction group.
 */
public class Timer {
	
	
	/**
	 * Handle of the most recently scheduled countdown task; every startTimer call overwrites it,
	 * and a running task copies the value it reads into its auction map under "id" the first time
	 * that key is missing.
	 */
	public static BukkitTask id;

	/**
	 * maxTime is the countdown length in runs of the task, one run per 20 ticks; group is the key
	 * into Main.auctions, Main.bidders, Main.storage and Main.queue. Main.auctions must already
	 * hold this group's map with a Player under "owner" and an ItemStack under "ItemStack" when
	 * this is called, because the runnable reads them once while it is being constructed.
	 */
	public static void startTimer(Integer maxTime, String group) {
		// Scheduled with no delay and a 20-tick period, so the first run sees timeLeft equal to
		// maxTime and each later run sees one less.
		id = new BukkitRunnable() {
			// Counts finished runs; it is incremented at the very end of run, so every branch in
			// one run sees the same timeLeft.
			Integer timer = 0;

			// Owner and item are captured here, at construction; the hover card always describes
			// this captured stack and both deposits go to this owner, while settlement re-reads
			// the item from the map.
			HashMap<String, Object> auctions = Main.auctions.get(group);
			Player owner = (Player) auctions.get("owner");
			ItemStack is = (ItemStack) auctions.get("ItemStack");
			
			public void run() {
				HashMap<String, Object> auctionForID = Main.auctions.get(group);
				// Stores the static task handle under "id" once; the containsKey check stops later
				// runs from replacing it with a handle set by a newer startTimer call.
				if(!auctionForID.containsKey("id")) {
					auctionForID.put("id", id);
				}
				// Example: with maxTime 30 the run with timer 20 announces 10 seconds, timer 30
				// announces 0, and timer 31 gives -1, which settles the auction and cancels the
				// task. timeLeft only falls by one per run, so settlement at -1 is reached only if
				// maxTime is -1 or more.
				Integer timeLeft = maxTime - timer;
				// Nothing inside this block, settlement included, happens before the last ten
				// seconds; it covers timeLeft 10 down to -1.
				if (timeLeft <= 10) {

					// The hover card is rebuilt for every online player, toggled or not; its
					// content does not depend on the player.
					for (Player player : Bukkit.getOnlinePlayers()) {
						TextComponent item = new TextComponent();
						// The custom display name is used when the meta has one, otherwise the
						// material's enum name, for example DIAMOND_SWORD.
						String displayname = "";
						if(is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
							displayname = is.getItemMeta().getDisplayName();
						}
						else
						{
							displayname =  is.getType().name();
						}
						TextComponent hoverText = new TextComponent(displayname);
						hoverText.setColor(ChatColor.AQUA);
						
						
					
						 // The card repeats the name as its first line, then adds one line per
						 // lore entry in order.
						 String shownInfos = displayname + "\n";
						if (is.hasItemMeta() && is.getItemMeta().hasLore()) {
							for(String s : is.getItemMeta().getLore()) {
								shownInfos += s + "\n";
							}
						}
						// Enchantments become lines such as "&7sharpness III&r": the namespaced
						// key loses its "minecraft:" prefix and levels 1 to 10 map to Roman
						// numerals; any other level leaves the numeral empty, giving just the name
						// and a trailing space.
						if(is.getItemMeta().hasEnchants()) {
							for(Enchantment ench : is.getEnchantments().keySet()) {
								String str = ench.getKey().toString();
								str = str.replace("minecraft:", ""); 
								String enchLvL = "";
								if(is.getEnchantmentLevel(ench) == 1) {
									enchLvL = "I";
								}
								else if(is.getEnchantmentLevel(ench) == 2) {
									enchLvL = "II";
								}
								else if(is.getEnchantmentLevel(ench) == 3) {
									enchLvL = "III";
								}
								else if(is.getEnchantmentLevel(ench) == 4) {
									enchLvL = "IV";
								}
								else if(is.getEnchantmentLevel(ench) == 5) {
									enchLvL = "V";
								}
								else if(is.getEnchantmentLevel(ench) == 6) {
									enchLvL = "VI";
								}
								else if(is.getEnchantmentLevel(ench) == 7) {
									enchLvL = "VII";
								}
								else if(is.getEnchantmentLevel(ench) == 8) {
									enchLvL = "VIII";
								}
								else if(is.getEnchantmentLevel(ench) == 9) {
									enchLvL = "IX";
								}
								else if(is.getEnchantmentLevel(ench) == 10) {
									enchLvL = "X";
								}
								// &r resets formatting at the end of each enchantment line so the
								// grey does not carry into the next line.
								shownInfos += "&7" + str + " " + enchLvL + "&r" + "\n";
							}
						}
						shownInfos += "&7" + "Material: " + is.getType().name() + "\n";
						// Durability shown is maximum minus damage: a stack with maximum 250 and
						// damage 50 shows "Durability: 200 / 250", and an undamaged item without
						// durability shows 0 / 0.
						Damageable dmg = (Damageable) is.getItemMeta();
						Integer dura = is.getType().getMaxDurability() - dmg.getDamage();
						shownInfos += "&7" + "Durability: " + dura + " / " + is.getType().getMaxDurability();
						
						// Converts every & code in the card, including any inside lore and names,
						// to section-sign codes in one pass before it becomes the hover content.
						shownInfos = org.bukkit.ChatColor.translateAlternateColorCodes('&', shownInfos);
						hoverText.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
								new Content[] { new Text(shownInfos) }));

						// Toggled players get none of the countdown or end lines, but the
						// settlement after this loop still runs.
						if (!Main.toggled.contains(player)) {
							// Announces only at 10 and from 5 down to 0 seconds; 9 to 6 stay
							// silent. Each line goes to the player and, inside this per-player
							// loop, a copy to the console.
							if (timeLeft == 10) {

								item.addExtra(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &f" + "Auction for "));
								item.addExtra(hoverText);
								item.addExtra(org.bukkit.ChatColor
										.translateAlternateColorCodes(
												'&',
												"&f by Player &b" + owner.getName() + " &fhas &b" + timeLeft
														+ " seconds &fleft."));
								player.spigot().sendMessage(item);
								Main.plugin.getServer().getConsoleSender().spigot().sendMessage(item);


							} else if (timeLeft == 5) {
								item.addExtra(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &f" + "Auction for "));
								item.addExtra(hoverText);
								item.addExtra(org.bukkit.ChatColor
										.translateAlternateColorCodes(
												'&',
												"&f by Player &b" + owner.getName() + " &fhas &b" + timeLeft
														+ " seconds &fleft."));
								player.spigot().sendMessage(item);
								Main.plugin.getServer().getConsoleSender().spigot().sendMessage(item);
							} else if (timeLeft == 4) {
								item.addExtra(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &f" + "Auction for "));
								item.addExtra(hoverText);
								item.addExtra(org.bukkit.ChatColor
										.translateAlternateColorCodes(
												'&',
												"&f by Player &b" + owner.getName() + " &fhas &b" + timeLeft
														+ " seconds &fleft."));
								player.spigot().sendMessage(item);
								Main.plugin.getServer().getConsoleSender().spigot().sendMessage(item);
							} else if (timeLeft == 3) {
								item.addExtra(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &f" + "Auction for "));
								item.addExtra(hoverText);
								item.addExtra(org.bukkit.ChatColor
										.translateAlternateColorCodes(
												'&',
												"&f by Player &b" + owner.getName() + " &fhas &b" + timeLeft
														+ " seconds &fleft."));
								player.spigot().sendMessage(item);
								Main.plugin.getServer().getConsoleSender().spigot().sendMessage(item);
							} else if (timeLeft == 2) {
								item.addExtra(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &f" + "Auction for "));
								item.addExtra(hoverText);
								item.addExtra(org.bukkit.ChatColor
										.translateAlternateColorCodes(
												'&',
												"&f by Player &b" + owner.getName() + " &fhas &b" + timeLeft
														+ " seconds &fleft."));
								player.spigot().sendMessage(item);
								Main.plugin.getServer().getConsoleSender().spigot().sendMessage(item);
							} else if (timeLeft == 1) {
								item.addExtra(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &f" + "Auction for "));
								item.addExtra(hoverText);
								item.addExtra(org.bukkit.ChatColor
										.translateAlternateColorCodes(
												'&',
												"&f by Player &b" + owner.getName() + " &fhas &b" + timeLeft
														+ " seconds &fleft."));
								player.spigot().sendMessage(item);
								Main.plugin.getServer().getConsoleSender().spigot().sendMessage(item);
							} else if (timeLeft == 0) {
								item.addExtra(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &f" + "Auction for "));
								item.addExtra(hoverText);
								item.addExtra(org.bukkit.ChatColor
										.translateAlternateColorCodes(
												'&',
												"&f by Player &b" + owner.getName() + " &fhas &b" + timeLeft
														+ " seconds &fleft."));
								player.spigot().sendMessage(item);
								Main.plugin.getServer().getConsoleSender().spigot().sendMessage(item);
							}

							else if (timeLeft == -1) {

								// The end line uses the owner read again from the current map;
								// this local shadows the captured owner only inside this block.
								HashMap<String, Object> auctionData = Main.auctions.get(group);
					
								Player owner = (Player) auctionData.get("owner");

								item.addExtra(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &f" + "Auction for "));
								item.addExtra(hoverText);
								item.addExtra(org.bukkit.ChatColor
										.translateAlternateColorCodes('&',
												"&f by Player &b" + owner.getName() + " &f" + "ended."));
								player.spigot().sendMessage(item);
								Main.plugin.getServer().getConsoleSender().spigot().sendMessage(item);

								

							}
							
						}
					}

					// Settlement happens once, after the broadcast loop, on the run where timeLeft
					// is -1.
					if (timeLeft == -1) {
						

						// A bidder entry means a winner: the amount under "bet" is paid to the
						// owner and the item goes to the Player under "player".
						if (Main.bidders.containsKey(group)) {
							HashMap<String, Object> bidder = Main.bidders.get(group);
							Double bet = (Double) bidder.get("bet");
							Player member = (Player) bidder.get("player");
							HashMap<String, Object> auction = Main.auctions.get(group);
							// The settled item is taken from the current auction map, not from the
							// captured stack.
							ItemStack is = (ItemStack) auction.get("ItemStack");
							
							String playerGroup = WorldGroupCheck.checkWorldGroup(member);

							// The winner receives the item directly only while the group returned
							// for them matches this auction's group, compared without case;
							// otherwise it is stored under this group.
							if (group.equalsIgnoreCase(playerGroup)) {
								// addItem returns the stacks that did not fit; each leftover is
								// dropped at the winner's location, so nothing is discarded when
								// the inventory is full.
								for (ItemStack left : member.getInventory().addItem(is).values()) {
									member.getWorld().dropItem(member.getLocation(), left);
								}
								
							} else {
								member.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &cSorry, but you changed to another playing mode. Your items got into storage. Claim them via &b/auction claim&c."));
								// Storage is nested per group, then per Player: append to an
								// existing list, create the list for a new player, or create the
								// whole group map; the put calls store back the same objects.
								if (Main.storage.containsKey(group)) {
									HashMap<Player, List<ItemStack>> playersStorage = Main.storage.get(group);
									if (playersStorage.containsKey(member)) {
										List<ItemStack> playersItemStacks = playersStorage.get(member);
										playersItemStacks.add(is);
										playersStorage.put(member, playersItemStacks);
										Main.storage.put(group, playersStorage);
									} else {
										List<ItemStack> playersItemStacks = new ArrayList<ItemStack>();
										playersItemStacks.add(is);
										playersStorage.put(member, playersItemStacks);
										Main.storage.put(group, playersStorage);
									}
								} else {
									HashMap<Player, List<ItemStack>> playersStorage = new HashMap<Player, List<ItemStack>>();
									List<ItemStack> playersItemStacks = new ArrayList<ItemStack>();
									playersItemStacks.add(is);
									playersStorage.put(member, playersItemStacks);
									Main.storage.put(group, playersStorage);
								}

							}

							// Pays the owner the winning bid through the Vault economy, retrying
							// once; if both attempts fail, the only trace is a message to the
							// owner when online, and the item has already been handed over.
							EconomyResponse er = Main.econ.depositPlayer(owner, bet);
							if (!er.transactionSuccess()) {
								EconomyResponse erAlternate = Main.econ.depositPlayer(owner, bet);
								if (!erAlternate.transactionSuccess()) {
									if (Bukkit.getOnlinePlayers().contains(owner)) {
										owner.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
												"&e[Auctions] &4Fatal Error: You couldn't receive your money."));
									}
								}
							}

							// The winner announcement skips toggled players and is not sent to the
							// console.
							for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
								if (!Main.toggled.contains(onlinePlayer)) {

									onlinePlayer
											.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
													"&e[Auctions] &b" + member.getName() + " &f" + "won the auction."));
								}
							}
							Main.bidders.remove(group);
						} else {
							// No bidder: the item goes back to the owner. This membership test
							// uses the Player object captured when the task was created.
							if (Bukkit.getOnlinePlayers().contains(owner)) {
								HashMap<String, Object> auction = Main.auctions.get(group);
								ItemStack is = (ItemStack) auction.get("ItemStack");
								// The same group rule as for a winner decides between the owner's
								// inventory and storage.
								String playerGroup = WorldGroupCheck.checkWorldGroup(owner);

								if (group.equalsIgnoreCase(playerGroup)) {
									for (ItemStack left : owner.getInventory().addItem(is).values()) {
										owner.getWorld().dropItem(owner.getLocation(), left);
									}
									
								} else {
									owner.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
											"&e[Auctions] &cSorry, but you changed to another playing mode. Your items got into storage. Claim them via &b/auction claim&c."));
									if (Main.storage.containsKey(group)) {
										HashMap<Player, List<ItemStack>> playersStorage = Main.storage.get(group);
										if (playersStorage.containsKey(owner)) {
											List<ItemStack> playersItemStacks = playersStorage.get(owner);
											playersItemStacks.add(is);
											playersStorage.put(owner, playersItemStacks);
											
											Main.storage.put(group, playersStorage);
										} else {
											List<ItemStack> playersItemStacks = new ArrayList<ItemStack>();
											playersItemStacks.add(is);
											playersStorage.put(owner, playersItemStacks);
											Main.storage.put(group, playersStorage);
										}

									} else {
										HashMap<Player, List<ItemStack>> playersStorage = new HashMap<Player, List<ItemStack>>();
										List<ItemStack> playersItemStacks = new ArrayList<ItemStack>();
										playersItemStacks.add(is);
										playersStorage.put(owner, playersItemStacks);
										Main.storage.put(group, playersStorage);
									}

								}

								for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
									if (!Main.toggled.contains(onlinePlayer)) {

										onlinePlayer
												.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
														"&e[Auctions] &f" + "No one won the auction."));
									}
								}
							
							}

							else {
								// Owner not among the online players: the item always goes to
								// storage, with console lines showing the player's list and the
								// group's storage map.
								if (Main.storage.containsKey(group)) {
									HashMap<Player, List<ItemStack>> playersStorage = Main.storage.get(group);
									HashMap<String, Object> auction = Main.auctions.get(group);
									ItemStack is = (ItemStack) auction.get("ItemStack");

									if (playersStorage.containsKey(owner)) {
										List<ItemStack> playersItemStacks = playersStorage.get(owner);
										playersItemStacks.add(is);
										playersStorage.put(owner, playersItemStacks);
										Main.storage.put(group, playersStorage);
										Main.plugin.getServer().getConsoleSender()
												.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
														"&e[Auctions] &b" + owner.getName()
																+ " &fis not online. The players auctioned items got stored."));
										Main.plugin.getServer().getConsoleSender()
												.sendMessage("Liste: " + playersItemStacks.toString());
										Main.plugin.getServer().getConsoleSender()
												.sendMessage("PlayerStorage: " + playersStorage.toString());
										// Matching by name reaches an online player with the
										// owner's name even though the captured Player object was
										// not found among the online players; the loop stops at
										// the first match.
										for (Player cplayer : Bukkit.getOnlinePlayers()) {
											if (cplayer.getName().equals(owner.getName())) {
												cplayer.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes(
														'&',
														"&e[Auctions] &f" + "Seemed you went offline while your auction."
																+ " If your auction hadn't a winner you can claim your items through &b/auction claim&f."));
												break;
											}
										}
										
									} else {
										List<ItemStack> playersItemStacks = new ArrayList<ItemStack>();
										playersItemStacks.add(is);
										playersStorage.put(owner, playersItemStacks);
										Main.storage.put(group, playersStorage);
										Main.plugin.getServer().getConsoleSender()
												.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
														"&e[Auctions] &b" + owner.getName()
																+ " &fis not online. The players auctioned items got stored."));
										Main.plugin.getServer().getConsoleSender()
												.sendMessage("Liste: " + playersItemStacks.toString());
										Main.plugin.getServer().getConsoleSender()
												.sendMessage("PlayerStorage: " + playersStorage.toString());
										for (Player cplayer : Bukkit.getOnlinePlayers()) {
											if (cplayer.getName().equals(owner.getName())) {
												cplayer.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes(
														'&',
														"&e[Auctions] &f" + "Seemed you went offline while your auction."
																+ " If your auction hadn't a winner you can claim your items through &b/auction claim&f."));
												break;
											}
										}
										
									}
								}

								else {
									HashMap<Player, List<ItemStack>> playersStorage = new HashMap<Player, List<ItemStack>>();
									List<ItemStack> playersItemStacks = new ArrayList<ItemStack>();
									HashMap<String, Object> auction = Main.auctions.get(group);
									ItemStack is = (ItemStack) auction.get("ItemStack");
									playersItemStacks.add(is);
									playersStorage.put(owner, playersItemStacks);
									Main.storage.put(group, playersStorage);
									Main.plugin.getServer().getConsoleSender()
											.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
													"&e[Auctions] &b" + owner.getName()
															+ " &fis not online. The players auctioned items got stored."));
									Main.plugin.getServer().getConsoleSender()
											.sendMessage("Liste: " + playersItemStacks.toString());
									Main.plugin.getServer().getConsoleSender()
											.sendMessage("PlayerStorage: " + playersStorage.toString());
									for (Player cplayer : Bukkit.getOnlinePlayers()) {
										if (cplayer.getName().equals(owner.getName())) {
											cplayer.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
													"&e[Auctions] &f" + "Seemed you went offline while your auction."
															+ " If your auction hadn't a winner you can claim your items through &b/auction claim&f."));
											break;
										}
									}
								}

							}

						}
						// The auction and any remaining bid for the group are cleared before the
						// queue is consulted, so the next auction starts without them.
						Main.auctions.remove(group);
						if (Main.bidders.containsKey(group)) {
							Main.bidders.remove(group);
						}

						// Queue
						if (Main.queue.containsKey(group)) {
							// Only the head of the queue starts; an empty list for the group is
							// deleted instead.
							if (!Main.queue.get(group).isEmpty()) {

								List<HashMap<String, Object>> auctioned = Main.queue.get(group);
								HashMap<String, Object> auction = auctioned.get(0);
								// Queued entries must hold "owner", "ItemStack", "price",
								// "increment", "autowin" and "WorldGroup" with these types, or the
								// casts fail.
								Player player = (Player) auction.get("owner");
								// The amount is the one of the queued item.
								Integer amount = ((ItemStack) auction.get("ItemStack")).getAmount();
								Double price = (Double) auction.get("price");
								Double increment = (Double) auction.get("increment");
								Double autowin = (Double) auction.get("autowin");
								ItemStack is = (ItemStack) auction.get("ItemStack");
								String WorldGroup = ((String) auction.get("WorldGroup"));

								// Console trace of the values handed to the next auction.
								Main.plugin.getServer().getConsoleSender().sendMessage("player " + player);
								Main.plugin.getServer().getConsoleSender().sendMessage("is " + is);
								Main.plugin.getServer().getConsoleSender().sendMessage("amount " + amount);
								Main.plugin.getServer().getConsoleSender().sendMessage("price " + price);
								Main.plugin.getServer().getConsoleSender().sendMessage("increment " + increment);
								Main.plugin.getServer().getConsoleSender().sendMessage("autowin " + autowin);

								// The head is removed before the queued map becomes the group's
								// current auction, so a later settlement takes the following
								// entry.
								auctioned.remove(0);
								Main.queue.put(group, auctioned);
								Main.auctions.put(group, auction);

								// Passes the world group stored in the queued entry, not this
								// task's group argument.
								startAuction.startAuctionNowByTimer(player, WorldGroup, is, amount, price, increment,
										autowin);

								for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
									if (!Main.toggled.contains(onlinePlayer)) {

										onlinePlayer.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
												"&e[Auctions] &f" + "Queued auction of &b" + player.getName()
														+ " &fstarted."));
									}
								}

							} else {
								// An empty list for this group is removed; the queues of other
								// groups stay.
								Main.queue.remove(group);
							}
						}
						// cancel only stops future runs; the statements after this block still
						// execute in this run.
						this.cancel();
					}
				}

				// Checked on every run, not only in the last ten seconds, so a bid at or above the
				// autowin price ends the auction on the next run.
				if (Main.bidders.containsKey(group)) {
					HashMap<String, Object> auction = Main.auctions.get(group);
					HashMap<String, Object> bidder = Main.bidders.get(group);

					// A null "autowin" turns early ending off; otherwise the map also needs an
					// Integer "amount", which sets the stack size before hand-over.
					if (auction.get("autowin") != null) {
						Double autowin = (Double) auction.get("autowin");
						Double bet = (Double) bidder.get("bet");
						ItemStack is = (ItemStack) auction.get("ItemStack");
						Integer amount = (Integer) auction.get("amount");
						is.setAmount(amount);
						// Ends early when the bid is at least the autowin price: autowin 500.0
						// with bet 500.0 ends, bet 499.0 waits.
						Player betPlayer = (Player) bidder.get("player");
						// Autowin check

						if (autowin <= bet) {
							betPlayer.sendMessage(
									org.bukkit.ChatColor.translateAlternateColorCodes('&',
											"&e[Auctions] &fYou autowon the auction."));
							// Same payment with one retry as at settlement, to the owner captured
							// at start.
							EconomyResponse er = Main.econ.depositPlayer(owner, bet);
							if (!er.transactionSuccess()) {
								EconomyResponse erAlternate = Main.econ.depositPlayer(owner, bet);
								if (!erAlternate.transactionSuccess()) {
									if (Bukkit.getOnlinePlayers().contains(owner)) {
										owner.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
												"&e[Auctions] &4Fatal Error: You couldn't receive your money."));
									}
								}
							}

							// Unlike normal settlement, this path broadcasts nothing, so other
							// players are not told who won.
							String playerGroup = WorldGroupCheck.checkWorldGroup(betPlayer);

							if (group.equalsIgnoreCase(playerGroup)) {
								for (ItemStack left : betPlayer.getInventory().addItem(is).values()) {
									betPlayer.getWorld().dropItem(betPlayer.getLocation(), left);
								}
								
							} else {
								// A winner in another world group gets the item stored for this group.
								betPlayer.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&',
										"&e[Auctions] &cSorry, but you changed to another playing mode. Your items got into storage. Claim them via &b/auction claim&c."));
								// computeIfAbsent builds the group map and the player's list on
								// first use, matching the three-branch storage code above.
								Main.storage.computeIfAbsent(group, k -> new HashMap<Player, List<ItemStack>>()).computeIfAbsent(betPlayer, k -> new ArrayList<ItemStack>()).add(is);
							}

							// The entries are removed and this task is cancelled; the next queued
							// auction of the group starts under its own task.
							Main.bidders.remove(group);
							// Unlike settlement at -1, an empty queue list is left in place here.
							Main.auctions.remove(group);
							if (Main.queue.containsKey(group) && !Main.queue.get(group).isEmpty()) {
								// Takes the head, passing this task's group as the world group and
								// the queued stack's own amount.
								HashMap<String, Object> queued = Main.queue.get(group).remove(0);
								ItemStack queuedIs = (ItemStack) queued.get("ItemStack");
								Main.auctions.put(group, queued);
								startAuction.startAuctionNowByTimer((Player) queued.get("owner"), group, queuedIs, queuedIs.getAmount(),
										(Double) queued.get("price"), (Double) queued.get("increment"), (Double) queued.get("autowin"));
							}
							this.cancel();
						}
					}
				}

				// Advanced last so the next run sees timeLeft one lower; after cancel it still
				// runs once in the same run, with no run following.
				timer++;

			}

		}.runTaskTimer(Main.plugin, 0, 20L);
	}

}

/*
 * Checks starting an auction. The items leave the inventory, and the auction is written to
 * auctions.yml and broadcast. Bad input is refused with nothing taken, the amount can be gathered
 * from several stacks, and a start while another auction runs is queued, up to three entries.
 */
package org.talvirio.auctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.talvirio.auctions.TestServer.said;

import java.io.IOException;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void startTakesTheItemsWritesTheAuctionAndBroadcastsIt() throws IOException {
		TestServer server = new TestServer();
		server.run("join alice", "join bob");
		ItemStack sword = new ItemStack(Material.DIAMOND_SWORD, 1);
		ItemMeta meta = sword.getItemMeta();
		meta.setDisplayName("Blade");
		meta.setLore(List.of("Sharp"));
		meta.addEnchant(new Enchantment(NamespacedKey.minecraft("sharpness")), 5, true);
		sword.setItemMeta(meta);
		server.player("alice").getInventory().setItem(0, sword);

		// The arguments are amount 1, price 100, increment 0 and autowin 500; the increment of 0
		// is stored and shown as the base 5.0.
		List<String> out = server.run("alice /auctions start 1 100 0 500");
		said(out, "[bob] [Auctions] alice auctions 1 Blade, starting at 100.0. Increment: 5.0. Autowin at 500.0. {Blade | Sharp |  | minecraft:sharpness 5}");
		assertNull(server.slot("alice", 0));
		YamlConfiguration auctions = server.file("auctions.yml");
		// Each auction is keyed by world group and owner UUID, and lastBidder holds NONE until
		// someone bids.
		String auction = "survival." + server.player("alice").getUniqueId();
		assertEquals(sword, auctions.getItemStack(auction + ".ItemStack"));
		assertEquals(100.0, auctions.getDouble(auction + ".price"));
		assertEquals(5.0, auctions.getDouble(auction + ".increment"));
		assertEquals(500.0, auctions.getDouble(auction + ".autowin"));
		assertEquals("NONE", auctions.getString(auction + ".lastBidder"));
	}

	@Test
	void startRefusesBadArgumentsAndMissingItems() throws IOException {
		TestServer server = new TestServer();
		// one and x are format errors. Amount 0 and a negative price, increment or autowin give
		// the negative-value message, four in all. start 6 with 5 diamonds is refused, and both
		// players keep their 5.
		List<String> out = server.run("join alice", "join zed lobby", "give zed DIAMOND 5", "alice /auctions start 1", "alice /auctions start one 10",
				"alice /auctions start 1 10 x", "alice /auctions start 0 10", "alice /auctions start 1 -10", "alice /auctions start 1 10 -1",
				"alice /auctions start 1 10 1 -1", "alice /auctions start 1 10", "zed /auctions start 1 10", "give alice DIAMOND 5",
				"alice /auctions start 6 10");
		said(out, "[alice] [Auctions] Not enough arguments: /auctions start <amount> <price> [increment] [autowin]");
		assertEquals(2, out.stream().filter("[alice] [Auctions] Wrong format: the amount is a whole number, prices are numbers."::equals).count());
		assertEquals(4, out.stream().filter("[alice] [Auctions] No value may be negative, and at least 1 item must be auctioned."::equals).count());
		said(out, "[alice] [Auctions] You hold no item in your main hand.");
		said(out, "[zed] [Auctions] There are no auctions in this world.");
		said(out, "[alice] [Auctions] You don't have that many of this item.");
		assertEquals(5, server.slot("alice", 0).getAmount());
		assertEquals(5, server.slot("zed", 0).getAmount());
	}

	@Test
	void startTakesExactlyTheAmountFromSeveralStacks() throws IOException {
		TestServer server = new TestServer();
		server.run("join alice", "join bob creative");
		server.player("alice").getInventory().setItem(0, new ItemStack(Material.DIAMOND, 10));
		server.player("alice").getInventory().setItem(5, new ItemStack(Material.DIAMOND, 64));
		server.player("bob").getInventory().setItem(0, new ItemStack(Material.DIAMOND, 10));
		server.player("bob").getInventory().setItem(7, new ItemStack(Material.DIAMOND, 3));

		// alice's 20 takes all 10 from slot 0 and 10 of the 64 in slot 5, leaving 54; bob's 12
		// takes the 10 in slot 0 and 2 of the 3 in slot 7.
		server.run("alice /auctions start 20 10", "bob /auctions start 12 10");
		assertNull(server.slot("alice", 0));
		assertEquals(54, server.slot("alice", 5).getAmount());
		assertNull(server.slot("bob", 0));
		assertEquals(1, server.slot("bob", 7).getAmount());
		// The auction stores all 20 as a single ItemStack.
		assertEquals(20, server.file("auctions.yml").getItemStack("survival." + server.player("alice").getUniqueId() + ".ItemStack").getAmount());
	}

	@Test
	void aSecondStartIsQueuedUntilTheQueueIsFull() throws IOException {
		TestServer server = new TestServer();
		// bob queues three auctions behind alice's. The fourth start is refused because the queue
		// is full, and it takes no items, so 64 - 3 × 10 = 34 stone remain.
		List<String> out = server.run("join alice", "join bob", "bob /auctions queue", "give alice DIAMOND 1", "alice /auctions start 1 10",
				"give bob STONE 64 Rock", "bob /auctions start 10 20", "bob /auctions start 10 30", "bob /auctions start 10 40", "bob /auctions start 10 50");
		said(out, "[bob] [Auctions] No auctions are queued in this world group.");
		assertEquals(3, out.stream().filter("[bob] [Auctions] An auction is running here already; yours has been queued."::equals).count());
		said(out, "[bob] [Auctions] The queue is full, try again later.");
		assertEquals(34, server.slot("bob", 0).getAmount());

		out = server.run("alice /auctions queue");
		said(out, "[alice] [Auctions] Queued by bob: 10 Stone, starting at 20.0. {Stone}");
		said(out, "[alice] [Auctions] Queued by bob: 10 Stone, starting at 40.0. {Stone}");
		// The queue shows one line per entry, three here, and nothing else.
		assertEquals(3, out.size());
		// When alice's auction ends, the oldest entry, priced at 20, starts first.
		said(server.run("wait 62"), "[alice] [Auctions] bob auctions 10 Rock, starting at 20.0. Increment: 5.0. {Rock}");
	}
}

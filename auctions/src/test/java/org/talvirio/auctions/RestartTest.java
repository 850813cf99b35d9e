/*
 * Checks what a stop and a restart on the same folder keep. The running auction survives with its
 * bid and its full item data, and so does the queue behind it. Items stored for a winner who went
 * offline in another world group also survive.
 */
package org.talvirio.auctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.talvirio.auctions.TestServer.said;

import java.io.IOException;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class RestartTest {

	@Test
	void theRunningAuctionTheQueueAndStoredItemsSurviveARestart() throws IOException {
		TestServer server = new TestServer();
		ItemStack bow = new ItemStack(Material.BOW, 1);
		ItemMeta meta = bow.getItemMeta();
		meta.setDisplayName("Longbow");
		meta.setLore(List.of("Old", "Yew"));
		meta.addEnchant(new Enchantment(NamespacedKey.minecraft("power")), 3, true);
		bow.setItemMeta(meta);
		server.run("join alice", "join bob", "join carol", "join dave creative", "join erin creative", "money carol 100", "money erin 100");
		server.player("alice").getInventory().setItem(0, bow);
		server.player("dave").getInventory().setItem(0, bow);
		// In creative, erin's bid of 40 meets dave's autowin, and erin quits before the one-second
		// wait settles it, so the bow goes to storage for her.
		server.run("give bob STONE 5", "alice /auctions start 1 10", "bob /auctions start 5 20", "carol /auctions bid 35",
				"dave /auctions start 1 10 0 40", "erin /auctions bid 40", "quit erin", "wait 1");
		said(server.stop(), "[console] Auctions | Auctions disabled.");

		server.restart();
		List<String> out = server.run("join alice", "join bob", "join carol", "join erin creative", "alice /auctions info", "alice /auctions queue",
				"erin /auctions claim");
		// The braces hold the display name, each lore line, an empty field, and the enchantment
		// with its level.
		said(out, "[alice] [Auctions] alice auctions 1 Longbow, price now 35.0. {Longbow | Old | Yew |  | minecraft:power 3}");
		said(out, "[alice] [Auctions] Queued by bob: 5 Stone, starting at 20.0. {Stone}");
		said(out, "[erin] [Auctions] You claimed your stored items.");
		assertEquals(bow, server.slot("erin", 0));

		// 62 seconds end alice's auction: carol gets the bow and bob's queued stone auction
		// starts.
		out = server.run("wait 62");
		said(out, "[alice] [Auctions] carol won the auction.");
		said(out, "[alice] [Auctions] bob auctions 5 Stone, starting at 20.0. Increment: 5.0. {Stone}");
		assertEquals(bow, server.slot("carol", 0));
	}
}

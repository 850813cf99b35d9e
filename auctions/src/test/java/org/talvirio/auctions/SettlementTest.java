/*
 * Checks how an auction ends (by the timer, by autowin, by the owner's end or cancel, or by a
 * staff impound) and what each path does with items and money. Most tests start from
 * auctionAndQueue, whose balances drive the numbers: bob's 10 pays the end cost of 10 but not the
 * cancel cost of 20. Each ending starts the queued auction.
 */
package org.talvirio.auctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.talvirio.auctions.TestServer.notSaid;
import static org.talvirio.auctions.TestServer.said;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettlementTest {

	/**
	 * alice auctions 10 diamonds from 100, bob queues 5 stone at 100 with the base increment.
	 */
	private TestServer auctionAndQueue() throws IOException {
		TestServer server = new TestServer();
		server.run("join alice", "join bob", "join carol", "money alice 200", "money bob 10", "money carol 500", "give alice DIAMOND 10",
				"give bob STONE 5", "alice /auctions start 10 100", "bob /auctions start 5 100");
		return server;
	}

	@Test
	void theTimerCountsDownHandsTheItemsToTheWinnerAndPaysTheOwner() throws IOException {
		TestServer server = auctionAndQueue();
		// carol bids 150; 51 seconds later the 10-second warning has been sent and the 11-second
		// one has not.
		List<String> out = server.run("carol /auctions bid 150", "wait 51");
		said(out, "[bob] [Auctions] The auction of 10 Diamond ends in 10 seconds. {Diamond}");
		notSaid(out, "[bob] [Auctions] The auction of 10 Diamond ends in 11 seconds. {Diamond}");
		// The next 11 seconds bring warnings from 5 down to 1, none at 6, and then the end.
		out = server.run("wait 11");
		for (int seconds = 5; seconds >= 1; seconds--) {
			said(out, "[bob] [Auctions] The auction of 10 Diamond ends in " + seconds + " seconds. {Diamond}");
		}
		notSaid(out, "[bob] [Auctions] The auction of 10 Diamond ends in 6 seconds. {Diamond}");
		said(out, "[carol] (dropped at the feet in world) 10 x DIAMOND");
		said(out, "[alice] [Auctions] carol won the auction.");
		said(out, "[alice] [Auctions] bob auctions 5 Stone, starting at 100.0. Increment: 5.0. {Stone}");
		assertEquals(10, server.slot("carol", 0).getAmount());
		// The winning 150 moves alice from 200 to 350 and carol from 500 to 350.
		assertEquals(350, server.balance("alice"));
		assertEquals(350, server.balance("carol"));
	}

	@Test
	void withoutABidTheItemsGoBackToTheOwner() throws IOException {
		TestServer server = new TestServer();
		// With no bid, the 10 diamonds come back to alice as soon as the auction ends.
		List<String> out = server.run("join alice", "give alice DIAMOND 10", "alice /auctions start 10 100", "wait 62");
		said(out, "[alice] [Auctions] Nobody bid, so the auction ended without a winner.");
		said(out, "[alice] (dropped at the feet in world) 10 x DIAMOND");
		assertEquals(10, server.slot("alice", 0).getAmount());

		// alice is offline when her 3-diamond auction ends unbid, so she gets the diamonds only
		// through claim after rejoining.
		said(server.run("alice /auctions start 3 1", "quit alice", "wait 62", "join alice", "alice /auctions claim"),
				"[alice] (dropped at the feet in world) 3 x DIAMOND");
	}

	@Test
	void aBidThatReachesAutowinEndsTheAuction() throws IOException {
		TestServer server = new TestServer();
		List<String> out = server.run("join alice", "join bob", "money bob 600", "give alice DIAMOND 1", "alice /auctions start 1 100 0 300",
				"bob /auctions bid 250", "wait 2");
		notSaid(out, "[alice] [Auctions] bob won the auction.");
		said(server.run("bob /auctions bid 300", "wait 1"), "[alice] [Auctions] bob won the auction.");
		assertEquals(300, server.balance("alice"));
	}

	@Test
	void aWinnerElsewhereOrOfflineGetsTheItemsStoredToClaim() throws IOException {
		TestServer server = new TestServer();
		List<String> out = server.run("join alice", "join bob", "join carol", "money bob 500", "money carol 500", "give alice DIAMOND 1",
				"alice /auctions start 1 100", "bob /auctions bid", "world bob creative", "wait 62");
		said(out, "[alice] [Auctions] bob won the auction.");
		said(out, "[bob] [Auctions] The items were stored for you: /auctions claim in their world group.");
		out = server.run("bob /auctions claim", "world bob world", "bob /auctions claim", "bob /auctions claim");
		said(out, "[bob] [Auctions] You have no stored items in this world group.");
		said(out, "[bob] (dropped at the feet in world) 1 x DIAMOND");
		said(out, "[bob] [Auctions] You claimed your stored items.");
		assertEquals(2, out.stream().filter("[bob] [Auctions] You have no stored items in this world group."::equals).count());
		assertFalse(server.file("storage.yml").contains("groups.survival." + server.player("bob").getUniqueId()));

		out = server.run("give alice EMERALD 2", "alice /auctions start 2 10", "carol /auctions bid", "quit carol", "wait 62");
		said(out, "[alice] [Auctions] The auction was won by a player who is offline; the items wait in storage.");
		// carol wins twice while offline, and one claim hands over both the 2 emeralds and the 3
		// gold ingots, so stored items add up.
		out = server.run("join carol", "give alice GOLD_INGOT 3", "alice /auctions start 3 10", "carol /auctions bid", "quit carol", "wait 62",
				"join carol", "carol /auctions claim");
		said(out, "[carol] (dropped at the feet in world) 2 x EMERALD");
		said(out, "[carol] (dropped at the feet in world) 3 x GOLD_INGOT");
	}

	@Test
	void theOwnerEndsTheAuctionForTheEndCost() throws IOException {
		TestServer server = auctionAndQueue();
		// alice ends the auction after carol's 120 and pays the end cost: 200 + 120 - 10 = 310.
		// Her second end hits bob's promoted auction and is refused.
		List<String> out = server.run("bob /auctions end", "carol /auctions bid 120", "alice /auctions end", "alice /auctions end");
		said(out, "[bob] [Auctions] This is not your auction.");
		said(out, "[carol] (dropped at the feet in world) 10 x DIAMOND");
		said(out, "[alice] [Auctions] bob auctions 5 Stone, starting at 100.0. Increment: 5.0. {Stone}");
		said(out, "[alice] [Auctions] This is not your auction.");
		assertEquals(310, server.balance("alice"));

		// bob's unbid auction ends for 10, his whole balance, and gives the stone back. dave's
		// queued coal auction then runs, and dave, who has no money, can't end it.
		out = server.run("join zed creative", "zed /auctions end", "join dave", "give dave COAL 1", "dave /auctions start 1 1", "bob /auctions end",
				"dave /auctions end");
		said(out, "[zed] [Auctions] No auction is running in this world group.");
		said(out, "[alice] [Auctions] Nobody bid, so the auction ended without a winner.");
		said(out, "[bob] (dropped at the feet in world) 5 x STONE");
		said(out, "[dave] [Auctions] You don't have enough money to do that.");
		assertEquals(0, server.balance("bob"));
	}

	@Test
	void theOwnerCancelsForTheCancelCostAndTheBidderIsRefunded() throws IOException {
		TestServer server = auctionAndQueue();
		List<String> out = server.run("carol /auctions bid 120", "bob /auctions cancel", "alice /auctions cancel");
		said(out, "[bob] [Auctions] This is not your auction.");
		said(out, "[alice] (dropped at the feet in world) 10 x DIAMOND");
		said(out, "[alice] [Auctions] bob auctions 5 Stone, starting at 100.0. Increment: 5.0. {Stone}");
		// Cancelling costs alice 20 (200 to 180), returns her diamonds and refunds carol's 120 in
		// full.
		assertEquals(180, server.balance("alice"));
		assertEquals(500, server.balance("carol"));
		assertEquals(10, server.slot("alice", 0).getAmount());

		// bob's auction is now running, and his 10 is below the cancel cost.
		said(server.run("bob /auctions cancel"), "[bob] [Auctions] You don't have enough money to do that.");
	}

	@Test
	void staffImpoundTheItemsAndTheBidderIsRefunded() throws IOException {
		TestServer server = auctionAndQueue();
		List<String> out = server.run("join mod", "op mod", "carol /auctions bid 120", "alice /auctions impound", "mod /auctions impound");
		said(out, "[alice] [Auctions] You don't have permission to do that.");
		said(out, "[mod] (dropped at the feet in world) 10 x DIAMOND");
		said(out, "[alice] [Auctions] The auction was impounded by staff.");
		said(out, "[alice] [Auctions] bob auctions 5 Stone, starting at 100.0. Increment: 5.0. {Stone}");
		// Impounded items go to the staff member; carol is refunded, and alice neither gains money
		// nor gets the diamonds back.
		assertEquals(10, server.slot("mod", 0).getAmount());
		assertEquals(500, server.balance("carol"));
		assertEquals(200, server.balance("alice"));
		assertNull(server.slot("alice", 0));
	}

	@Test
	void aPromotedAuctionKeepsItsPriceAndIncrement() throws IOException {
		// Each of the three endings promotes bob's queued auction on a fresh server. With no bid
		// yet, the minimum is the price of 100 itself, and after carol's 100 the next bid must add
		// the base increment of 5.
		for (String promotion : new String[] { "alice /auctions end", "wait 62", "mod /auctions impound" }) {
			TestServer server = auctionAndQueue();
			server.run("join mod", "op mod", promotion);
			List<String> out = server.run("carol /auctions bid 50", "carol /auctions bid 100", "alice /auctions bid 100", "alice /auctions info");
			said(out, "[carol] [Auctions] Your bid is too low, the minimum is 100.0.");
			said(out, "[alice] [Auctions] Your bid is too low, the minimum is 105.0.");
			said(out, "[alice] [Auctions] bob auctions 5 Stone, price now 100.0. {Stone}");
		}
	}
}

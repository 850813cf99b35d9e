/*
 * Checks bidding by running console scripts on a TestServer and reading back what each player was
 * told, their balances and who won. Most tests start from auctionOfAlice, so their numbers rest on
 * its balances and its increment of 20. The refusal test builds its own auction with no increment,
 * which falls back to the base increment of 5.
 */
package org.talvirio.auctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.talvirio.auctions.TestServer.said;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class BidTest {

	/**
	 * alice sells 10 DIAMOND named Shiny from 100 with an increment of 20, so the first bid must
	 * be at least 100 and each later one 20 above the last; bob and carol hold 300 each.
	 */
	private TestServer auctionOfAlice() throws IOException {
		TestServer server = new TestServer();
		server.run("join alice", "join bob", "join carol", "money alice 100", "money bob 300", "money carol 300", "give alice DIAMOND 10 Shiny",
				"alice /auctions start 10 100 20");
		return server;
	}

	@Test
	void aBidIsPaidAndTheOutbidPlayerRefunded() throws IOException {
		TestServer server = auctionOfAlice();
		// A bid with no amount takes the current price, 100 here; carol's 130 clears the minimum
		// of 100 + 20 = 120.
		List<String> out = server.run("bob /auctions bid", "carol /auctions bid 130");
		said(out, "[alice] [Auctions] bob bids 100.0.");
		said(out, "[alice] [Auctions] carol bids 130.0.");
		// bob paid 100 and got it back when carol outbid him, so he is at 300 again, while carol
		// is down to 300 - 130 = 170.
		assertEquals(300, server.balance("bob"));
		assertEquals(170, server.balance("carol"));
	}

	@Test
	void aLateBidRaisesTheTimeLeftTo15Seconds() throws IOException {
		TestServer server = auctionOfAlice();
		// The bid lands 52 seconds in; with 15 seconds left after it, 12 more seconds pass without
		// a winner, and the next 4 (16 in all) end the auction.
		List<String> out = server.run("wait 52", "bob /auctions bid", "wait 12");
		said(out, "[alice] [Auctions] bob bids 100.0.");
		assertEquals(0, out.stream().filter(line -> line.contains("won the auction")).count(), String.join("\n", out));
		said(server.run("wait 4"), "[alice] [Auctions] bob won the auction.");
	}

	@Test
	void bidsAreRefused() throws IOException {
		TestServer server = new TestServer();
		List<String> out = server.run("join alice", "join bob", "join carol", "money bob 120", "money carol 120", "bob /auctions bid",
				"give alice DIAMOND 1",
				"alice /auctions start 1 100", "alice /auctions bid 150", "bob /auctions bid 99", "bob /auctions bid -5", "bob /auctions bid 130",
				"bob /auctions bid x", "bob /auctions bid 100", "carol /auctions bid 104");
		said(out, "[bob] [Auctions] No auction is running in this world group.");
		said(out, "[alice] [Auctions] You can't bid on your own auction.");
		said(out, "[bob] [Auctions] Your bid is too low, the minimum is 100.0.");
		said(out, "[bob] [Auctions] No value may be negative, and at least 1 item must be auctioned.");
		said(out, "[bob] [Auctions] You don't have enough money.");
		said(out, "[bob] [Auctions] Wrong format: the amount is a whole number, prices are numbers.");
		// After bob's 100 the minimum is 100 plus the base increment of 5, because this auction
		// was started without an increment; bob is left with 120 - 100 = 20.
		said(out, "[carol] [Auctions] Your bid is too low, the minimum is 105.0.");
		assertEquals(20, server.balance("bob"));
	}

	@Test
	void aStoredIncrementOfZeroTakesTheBaseIncrement() throws IOException {
		TestServer server = auctionOfAlice();
		YamlConfiguration auctions = server.file("auctions.yml");
		auctions.set("survival." + server.player("alice").getUniqueId() + ".increment", 0.0);
		auctions.save(new File(server.directory.toFile(), "plugins/Auctions/auctions.yml"));
		List<String> out = server.run("op alice", "alice /auctions reload auctions", "bob /auctions bid", "carol /auctions bid 100");
		// With a stored increment of 0, the minimum after bob's 100 is 105, from the base
		// increment of 5 rather than alice's 20.
		said(out, "[carol] [Auctions] Your bid is too low, the minimum is 105.0.");
	}

	@Test
	void infoShowsTheOwnerThePriceAndTheItem() throws IOException {
		TestServer server = auctionOfAlice();
		List<String> out = server.run("carol /auctions info", "bob /auctions bid 140", "carol /auctions info", "join zed creative", "zed /auctions info");
		said(out, "[carol] [Auctions] alice auctions 10 Shiny, price now 100.0. {Shiny}");
		said(out, "[carol] [Auctions] alice auctions 10 Shiny, price now 140.0. {Shiny}");
		said(out, "[zed] [Auctions] No auction is running in this world group.");
	}
}

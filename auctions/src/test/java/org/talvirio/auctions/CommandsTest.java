/*
 * Exercises the /auctions command layer: help and tab completion that show only what the sender
 * may use, refusals for a missing permission or bad arguments, reloading edited files from disk,
 * the ignore toggle kept across a restart, and warnings to an auction's owner and last bidder when
 * they leave its world group.
 */
package org.talvirio.auctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talvirio.auctions.TestServer.notSaid;
import static org.talvirio.auctions.TestServer.said;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandsTest {

	@Test
	void helpShowsTheLinesThePlayerMaySee() throws IOException {
		TestServer server = new TestServer();
		// /auctions alone prints the help; the staff lines stay hidden until alice is op, and no
		// line may carry a leftover {permission: marker.
		List<String> out = server.run("join alice", "alice /auctions");
		said(out, "[alice] /auctions start <amount> <price> [increment] [autowin] - auction the stack in your hand");
		said(out, "[alice] /auctions claim - claim the items stored for you");
		notSaid(out, "[alice] /auctions impound - impound the running auction");
		assertTrue(out.stream().noneMatch(line -> line.contains("{permission:")), String.join("\n", out));

		out = server.run("op alice", "alice /auctions help");
		said(out, "[alice] /auctions impound - impound the running auction");
		said(out, "[alice] /auctions reload <auctions|settings|language|storage> - read a file again");
	}

	@Test
	void staffCommandsNeedTheirNodeAndUnknownSubcommandsAreNamed() throws IOException {
		TestServer server = new TestServer();
		List<String> out = server.run("join alice", "alice /auctions impound", "alice /auctions reload settings", "alice /auctions bogus");
		// Both staff commands are refused for a plain player, so the message appears exactly
		// twice.
		assertEquals(2, out.stream().filter("[alice] [Auctions] You don't have permission to do that."::equals).count(), String.join("\n", out));
		said(out, "[alice] [Auctions] Unknown subcommand bogus. Type /auctions help.");

		// The auctions.reload node opens reload only; impound still needs a node of its own.
		out = server.run("perm alice auctions.reload", "alice /auctions reload settings", "alice /auctions impound");
		said(out, "[alice] [Auctions] Reload complete.");
		said(out, "[alice] [Auctions] You don't have permission to do that.");
	}

	@Test
	void tabCompletionOffersSubcommandsHintsAndReloadTargets() throws IOException {
		TestServer server = new TestServer();
		// Each completion is for the argument after those already typed: s followed by three
		// values is completed as start and hints its fourth argument, autowin, while reload offers
		// nothing to a player without permission.
		List<String> out = server.run("join alice", "tab alice /auctions", "tab alice /auctions start", "tab alice /auctions s 1 2 3",
				"tab alice /auctions bid", "tab alice /auctions reload");
		said(out, "[alice] (tab) start, info, bid, end, cancel, ignore, queue, claim");
		said(out, "[alice] (tab) <amount>");
		said(out, "[alice] (tab) [autowin]");
		said(out, "[alice] (tab) [amount]");
		said(out, "[alice] (tab) ");

		// As op the list gains impound and reload, and rl is completed as reload with its four
		// targets.
		out = server.run("op alice", "tab alice /auctions", "tab alice /auctions rl");
		said(out, "[alice] (tab) start, info, bid, end, cancel, impound, ignore, queue, claim, reload");
		said(out, "[alice] (tab) auctions, settings, language, storage");
	}

	@Test
	void reloadReadsTheFileAgainFromDisk() throws IOException {
		TestServer server = new TestServer();
		Path language = server.directory.resolve("plugins/Auctions/language.yml");
		// The edit is made on disk, so the new text shows only after reload language; reload with
		// no target, or with two, is refused.
		Files.writeString(language, Files.readString(language).replace("Reload complete.", "Read again."));
		List<String> out = server.run("join alice", "op alice", "alice /auctions reload language", "alice /auctions reload", "alice /auctions reload a b");
		said(out, "[alice] [Auctions] Read again.");
		assertEquals(2, out.stream().filter("[alice] [Auctions] Wrong arguments: /auctions reload <auctions|settings|language|storage>"::equals).count());

		Path settings = server.directory.resolve("plugins/Auctions/settings.yml");
		// Adds lobby to the list that holds creative. The plugin read the settings when it was
		// enabled, so bob's first start in lobby is refused, and the same start succeeds after
		// reload settings.
		Files.writeString(settings, Files.readString(settings).replace("- creative", "- creative\n  - lobby"));
		out = server.run("join bob lobby", "give bob DIAMOND 1", "bob /auctions start 1 10", "alice /auctions reload settings", "bob /auctions start 1 10");
		said(out, "[bob] [Auctions] There are no auctions in this world.");
		said(out, "[bob] [Auctions] bob auctions 1 Diamond, starting at 10.0. Increment: 5.0. {Diamond}");
	}

	@Test
	void ignoreTurnsBroadcastsOffAndOnAndIsKeptInTheSettings() throws IOException {
		TestServer server = new TestServer();
		List<String> out = server.run("join alice", "join bob", "bob /auctions ignore", "give alice DIAMOND 2", "alice /auctions start 1 10");
		said(out, "[bob] [Auctions] You no longer get auction messages.");
		said(out, "[alice] [Auctions] alice auctions 1 Diamond, starting at 10.0. Increment: 5.0. {Diamond}");
		notSaid(out, "[bob] [Auctions] alice auctions 1 Diamond, starting at 10.0. Increment: 5.0. {Diamond}");
		// settings.yml is read after the server has stopped, and its toggledPlayers list holds
		// only bob's UUID.
		server.stop();
		assertEquals(List.of(server.player("bob").getUniqueId().toString()), server.file("settings.yml").getStringList("toggledPlayers"));

		// restart keeps the folder, so alice's auction from before is still running. Her 20 covers
		// the cancel cost of 20 seen in SettlementTest, and bob hears the cancel because his
		// second ignore turned the messages back on.
		server.restart();
		out = server.run("join alice", "join bob", "money alice 20", "bob /auctions ignore", "alice /auctions cancel");
		said(out, "[bob] [Auctions] You get auction messages again.");
		said(out, "[bob] [Auctions] alice canceled the auction.");
	}

	@Test
	void leavingTheGroupOfAnAuctionWarnsItsOwnerAndLastBidder() throws IOException {
		TestServer server = new TestServer();
		// alice is warned only once, so her move to world_nether stays inside her auction's group.
		// carol neither owns the auction nor bid on it, so she is not warned.
		List<String> out = server.run("join alice", "join bob", "join carol", "money bob 50", "give alice DIAMOND 1",
				"alice /auctions start 1 10", "bob /auctions bid", "world alice world_nether", "world carol creative", "world bob creative",
				"world alice creative");
		notSaid(out, "[carol] [Auctions] You left the world group of an auction you take part in.");
		said(out, "[bob] [Auctions] You left the world group of an auction you take part in.");
		said(out, "[alice] [Auctions] You left the world group of an auction you take part in.");
		assertEquals(1, out.stream().filter(line -> line.contains("You left the world group")).filter(line -> line.startsWith("[alice]")).count());
	}
}

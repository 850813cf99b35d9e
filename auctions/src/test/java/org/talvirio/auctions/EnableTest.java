/*
 * Checks start-up: with an economy the plugin copies its four default files and starts its timer,
 * and without Vault or without an economy it disables itself.
 */
package org.talvirio.auctions;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talvirio.auctions.TestServer.notSaid;
import static org.talvirio.auctions.TestServer.said;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class EnableTest {

	@Test
	void enableCopiesTheFilesFindsTheEconomyAndStartsTheTimer() throws IOException {
		TestServer server = new TestServer();
		// Nothing has been read from the buffer yet, so this returns all the start-up output.
		List<String> out = server.printed();
		said(out, "[console] Auctions | Economy setup correctly. Provider: in-memory economy");
		said(out, "[console] Auctions | Timer started.");
		said(out, "[console] Auctions | Plugin enabled.");
		for (String file : new String[] { "settings.yml", "auctions.yml", "language.yml", "storage.yml" }) {
			assertTrue(Files.isRegularFile(server.directory.resolve("plugins/Auctions/" + file)), file);
		}
	}

	@Test
	void withoutVaultOrWithoutAnEconomyThePluginIsDisabled() throws IOException {
		// The flags are (vault, economy); here Vault is absent.
		TestServer noVault = new TestServer(false, true);
		List<String> out = noVault.printed();
		said(out, "[console] Auctions | Vault is missing.");
		said(out, "[console] Auctions | Auctions disabled.");
		notSaid(out, "[console] Auctions | Plugin enabled.");
		// Once the plugin is disabled, the command gets the server's own refusal instead of the
		// plugin's help.
		said(noVault.run("join alice", "alice /auctions"), "[console] Cannot execute command 'auctions' in plugin Auctions - plugin is disabled.");

		out = new TestServer(true, false).printed();
		said(out, "[console] Auctions | No economy plugin found. Please intall one and restart your server.");
		said(out, "[console] Auctions | Auctions disabled.");
		notSaid(out, "[console] Auctions | Plugin enabled.");
	}
}

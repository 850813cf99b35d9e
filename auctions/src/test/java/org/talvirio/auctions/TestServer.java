/*
 * Drives one plugin server per test from console lines and hands back what it printed. All output
 * goes to one buffer that printed drains, so each run returns its own lines plus any earlier ones
 * not yet read. player, slot and balance go through the current console, and file reads the
 * plugin's YAML from disk.
 */
package org.talvirio.auctions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.Console;

/**
 * The server stand-in started in-process on a folder whose plugins/ holds the built plugin jar.
 */
public class TestServer {

	public final Path directory;
	/**
	 * Each console, including the one made by restart, is given this one stream, so lines printed
	 * before a restart are still returned by the next call.
	 */
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
	public Console console;

	public TestServer() throws IOException {
		this(true, true);
	}

	public TestServer(boolean vault, boolean economy) throws IOException {
		directory = Files.createTempDirectory("auctions");
		Files.createDirectories(directory.resolve("plugins"));
		// The jar path comes from the plugin.jar system property, and each server gets a new
		// temporary folder.
		Files.copy(Path.of(System.getProperty("plugin.jar")), directory.resolve("plugins/Auctions.jar"));
		console = new Console(directory.toFile(), out, vault, economy);
	}

	/**
	 * Carries out the console lines and returns what was printed meanwhile.
	 */
	public List<String> run(String... lines) {
		for (String line : lines) {
			console.run(line);
		}
		return printed();
	}

	/**
	 * What was printed since the last call.
	 */
	public List<String> printed() {
		String printed = buffer.toString(StandardCharsets.UTF_8);
		buffer.reset();
		// Splitting an empty string would give one empty line, so empty output becomes an empty
		// list; \R splits on any line break.
		return printed.isEmpty() ? List.of() : Arrays.asList(printed.split("\\R"));
	}

	public List<String> stop() {
		console.server.stop();
		return printed();
	}

	public void restart() {
		console.server.stop();
		// The new console reuses the folder, so the plugin reads the files the stopped one wrote.
		// It always gets Vault and an economy, whatever the first constructor was given.
		console = new Console(directory.toFile(), out, true, true);
	}

	public Player player(String name) {
		return console.server.getOrCreatePlayer(name);
	}

	public ItemStack slot(String name, int slot) {
		return player(name).getInventory().getItem(slot);
	}

	public double balance(String name) {
		return console.economy.getBalance(player(name));
	}

	public YamlConfiguration file(String name) {
		// Reads the file from disk on each call; changes to the returned object reach the plugin
		// only after they are saved to that path and reloaded.
		return YamlConfiguration.loadConfiguration(new File(directory.toFile(), "plugins/Auctions/" + name));
	}

	public static void said(List<String> out, String line) {
		// Matches whole lines exactly, and the failure text listing all the output is built only
		// when the check fails.
		assertTrue(out.contains(line), () -> "expected: " + line + "\nin:\n" + String.join("\n", out));
	}

	public static void notSaid(List<String> out, String line) {
		assertFalse(out.contains(line), () -> "not expected: " + line + "\nin:\n" + String.join("\n", out));
	}
}

// Stand-in for the Vault API (net.milkbowl.vault.economy.Economy): the economy service that an
// economy plugin registers with the server.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

	double getBalance(OfflinePlayer player);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(OfflinePlayer player, double amount);

	EconomyResponse bankDeposit(String name, double amount);
}

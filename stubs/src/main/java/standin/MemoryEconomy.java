// Stand-in for an economy plugin behind Vault: balances kept in memory by player UUID; a withdrawal
// past the balance fails; there are no banks.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {

	private final Map<UUID, Double> balances = new HashMap<>();

	public double getBalance(OfflinePlayer player) {
		return balances.getOrDefault(player.getUniqueId(), 0.0);
	}

	public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
		if (amount < 0) {
			return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Cannot withdraw negative funds");
		}
		if (getBalance(player) < amount) {
			return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Insufficient funds");
		}
		balances.put(player.getUniqueId(), getBalance(player) - amount);
		return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
	}

	public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
		if (amount < 0) {
			return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Cannot deposit negative funds");
		}
		balances.put(player.getUniqueId(), getBalance(player) + amount);
		return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
	}

	public EconomyResponse bankDeposit(String name, double amount) {
		return new EconomyResponse(0, 0, ResponseType.NOT_IMPLEMENTED, "Banks are not supported");
	}

	@Override
	public String toString() {
		return "in-memory economy";
	}
}

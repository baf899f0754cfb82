// Stand-in for an economy plug-in behind Vault: balances kept in memory, written for bcBow's stand-in server.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/** One balance per player (by UUID); a player not seen yet has the starting balance. */
public class MemoryEconomy implements Economy {

    private final double startingBalance;
    private final Map<UUID, Double> balances = new HashMap<>();

    public MemoryEconomy(double startingBalance) {
        this.startingBalance = startingBalance;
    }

    @Override
    public synchronized double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), startingBalance);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player) + amount;
        balances.put(player.getUniqueId(), balance);
        // Unlike Vault's EconomyResponse, this stub's response carries no resulting balance or
        // response type. Success is told only by a null error message.
        return new EconomyResponse(amount, null);
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (balance < amount) {
            return new EconomyResponse(amount, "Insufficient funds: " + format(balance)
                    + " of " + format(amount));
        }
        balance -= amount;
        balances.put(player.getUniqueId(), balance);
        return new EconomyResponse(amount, null);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}

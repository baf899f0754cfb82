// Stand-in for Vault's economy API (net.milkbowl.vault.economy), written for bcBow's stand-in server.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy provider, found through the server's ServicesManager. */
public interface Economy {

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    /** Refused (see EconomyResponse.transactionSuccess) when the balance is too small. */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    boolean has(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);

    /** The amount as players read it. */
    String format(double amount);
}

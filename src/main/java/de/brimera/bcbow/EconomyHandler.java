package de.brimera.bcbow;

import java.util.Formatter;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Handling of economy.
 */
public class EconomyHandler {

    private final BCBow plugin;
    private Economy econ;

    public EconomyHandler(BCBow plugin) {
        this.plugin = plugin;
    }

    /**
     * Init vault.
     *
     * @return if the global economy has been set
     */
    public boolean init() {
        // Vault has to be both installed and enabled before its service registry is queried;
        // otherwise init reports false and econ stays null.
        if (plugin.getServer().getPluginManager().getPlugin("Vault") != null && plugin.getServer().getPluginManager().getPlugin("Vault").isEnabled()) {
            RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
            if (rsp == null) {
                return false;
            }
            this.econ = rsp.getProvider();
            // A registration can still hand back a null provider, so success is judged on econ
            // itself.
            return (econ != null);
        }
        return false;
    }

    /**
     * Checks if economy is working.
     *
     * @return if vault is working
     */
    public boolean isInit() {
        return econ != null;
    }

    /**
     * Give money to a player.
     *
     * @param player player
     * @param amount amount
     * @param message message for successful giving, can be null
     * @return if transaction was successful
     */
    public boolean give(OfflinePlayer player, double amount, BCBowMessage message) {
        // Requires that init() returned true, since econ is only assigned there.
        EconomyResponse ecr = econ.depositPlayer(player, amount);
        if (ecr.transactionSuccess()) {
            if (message != null) {
                // Messages reach online players only; the cast to Player relies on the passed
                // object being one.
                if (player.isOnline()) {
                    // Shows the amount reported by the economy response, formatted by the economy
                    // provider.
                    plugin.getMessageHandler().sendInfoMsg(message, (Player) player, new String[]{econ.format(ecr.amount)});
                }
            }
            return true;
        } else {
            plugin.getLogger().log(Level.WARNING, "Economy transaction failed! Error was: {0}", ecr.errorMessage);
            return false;
        }
    }

    /**
     * Get money from a player.
     *
     * @param player player
     * @param amount amount
     * @param message message for successful withdraw, can be null
     * @return if transaction was successful
     */
    public boolean withdraw(OfflinePlayer player, double amount, BCBowMessage message) {
        // Unlike give, a failed withdrawal is not logged; callers only see false.
        EconomyResponse ecr = econ.withdrawPlayer(player, amount);
        if (ecr.transactionSuccess()) {
            if (message != null) {
                if (player.isOnline()) {
                    plugin.getMessageHandler().sendInfoMsg(message, (Player) player, new String[]{econ.format(ecr.amount)});
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if a player has enough money.
     *
     * @param player player
     * @param amount amount
     * @return if player has more or given amount of money
     */
    public boolean has(OfflinePlayer player, double amount) {
        return this.econ.has(player, amount);
    }

    /**
     * Convert double amount in a player readable string.
     *
     * @param value amount
     * @return string
     */
    public String getReadableEconomyString(double value) {

        if (econ != null) {
            return econ.format(value);
        }

        // Used when no economy is hooked: two decimals in the default locale, e.g. 3.5 becomes
        // "3.50".
        return (new Formatter()).format("%.2f", value).toString();
    }

}

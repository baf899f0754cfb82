// Stand-in for the Vault plug-in (net.milkbowl.vault), written for bcBow's stand-in server.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registers an in-memory Economy with the server when enabled. Its config.yml sets the balance a
 * player starts with (starting-balance). The command balance [player] shows a balance.
 */
public class Vault extends JavaPlugin {

    private Economy economy;

    @Override
    public void onEnable() {
        economy = new MemoryEconomy(getConfig().getDouble("starting-balance"));
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 1) {
            return false;
        }
        OfflinePlayer target;
        if (args.length == 1) {
            target = getServer().getOfflinePlayer(args[0]);
        } else if (sender instanceof Player) {
            target = (Player) sender;
        } else {
            sender.sendMessage("The console must name a player: " + label + " <player>");
            return true;
        }
        sender.sendMessage("Balance of " + target.getName() + ": " + economy.format(economy.getBalance(target)));
        return true;
    }
}

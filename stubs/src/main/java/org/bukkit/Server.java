// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    /** The online player with exactly this name (ignoring case), or null. */
    Player getPlayer(String name);

    /** The online Player itself for an online name; otherwise one stable object per name. */
    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    Collection<? extends Player> getOnlinePlayers();

    List<World> getWorlds();

    World getWorld(String name);

    /** Runs a command line given without the leading "/"; false for unknown commands. */
    boolean dispatchCommand(CommandSender sender, String commandLine);

    CommandSender getConsoleSender();

    Logger getLogger();

    ScoreboardManager getScoreboardManager();
}

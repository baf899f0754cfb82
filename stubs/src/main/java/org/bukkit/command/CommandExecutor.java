// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    boolean isOnline();

    UUID getUniqueId();
}

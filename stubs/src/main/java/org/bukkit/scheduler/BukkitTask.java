// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.event;

/** Marker for classes with @EventHandler methods. */
public interface Listener {
}

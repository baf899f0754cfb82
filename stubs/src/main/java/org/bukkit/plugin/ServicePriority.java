// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.plugin;

/** Only Normal is used: there is one provider per service. */
public enum ServicePriority {
    Normal
}

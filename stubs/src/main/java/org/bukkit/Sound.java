// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit;

public enum Sound {
    NOTE_PLING,
    FIRE_IGNITE,
    LEVEL_UP
}

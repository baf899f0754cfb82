// Stand-in for WorldEdit's Bukkit selection API (com.sk89q.worldedit.bukkit.selections), written for bcBow's stand-in server.
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;
import org.bukkit.World;

/** A region a player has selected. */
public interface Selection {

    World getWorld();

    /** The corner with the smallest x, y and z. */
    Location getMinimumPoint();

    /** The corner with the largest x, y and z. */
    Location getMaximumPoint();
}

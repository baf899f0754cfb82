// Stand-in for WorldEdit's Bukkit selection API (com.sk89q.worldedit.bukkit.selections), written for bcBow's stand-in server.
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;
import org.bukkit.World;

/** A box of whole blocks between two corners, both included. */
public class CuboidSelection implements Selection {

    private final World world;
    private final Location min;
    private final Location max;

    /** The corners may be given in any order; they are reduced to block positions. */
    public CuboidSelection(World world, Location pt1, Location pt2) {
        this.world = world;
        this.min = new Location(world, Math.min(pt1.getBlockX(), pt2.getBlockX()),
                Math.min(pt1.getBlockY(), pt2.getBlockY()), Math.min(pt1.getBlockZ(), pt2.getBlockZ()));
        this.max = new Location(world, Math.max(pt1.getBlockX(), pt2.getBlockX()),
                Math.max(pt1.getBlockY(), pt2.getBlockY()), Math.max(pt1.getBlockZ(), pt2.getBlockZ()));
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getMinimumPoint() {
        return min.clone();
    }

    @Override
    public Location getMaximumPoint() {
        return max.clone();
    }

    /** Whether the location is in this world and its block lies inside the box. */
    public boolean contains(Location loc) {
        if (loc.getWorld() != world) {
            return false;
        }
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();
        return x >= min.getBlockX() && x <= max.getBlockX()
                && y >= min.getBlockY() && y <= max.getBlockY()
                && z >= min.getBlockZ() && z <= max.getBlockZ();
    }
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {

    Location getLocation();

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Material getType();

    void setType(Material type);

    /** A snapshot of the block; its update() writes type and data back. */
    BlockState getState();
}

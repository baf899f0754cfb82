// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** One object per world, so worlds may be compared with ==. */
public interface World {

    String getName();

    Block getBlockAt(int x, int y, int z);

    Location getSpawnLocation();

    void playEffect(Location location, Effect effect, int data);

    Item dropItem(Location location, ItemStack item);
}

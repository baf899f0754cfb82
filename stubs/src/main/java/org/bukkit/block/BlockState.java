// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.block;

import org.bukkit.material.MaterialData;

public interface BlockState {

    void setData(MaterialData data);

    /** Writes the snapshot's type and data (the wool colour) to the block. */
    boolean update(boolean force);
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.material;

import org.bukkit.DyeColor;
import org.bukkit.Material;

public class Wool extends MaterialData {

    /** White wool. */
    public Wool() {
        this(DyeColor.WHITE);
    }

    public Wool(DyeColor color) {
        super(Material.WOOL, color.getWoolData());
    }

    public DyeColor getColor() {
        return DyeColor.getByWoolData(getData());
    }
}

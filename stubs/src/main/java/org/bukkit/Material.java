// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit;

public enum Material {
    AIR(true),
    STONE(true),
    WOOL(true),
    BOW(false),
    ARROW(false),
    IRON_SWORD(false),
    DIAMOND_SWORD(false),
    REDSTONE(false),
    SKULL_ITEM(false),
    DIAMOND_CHESTPLATE(false),
    DIAMOND_LEGGINGS(false),
    DIAMOND_BOOTS(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    /** Whether this material can be placed as a block (AIR counts, as in Bukkit). */
    public boolean isBlock() {
        return block;
    }
}

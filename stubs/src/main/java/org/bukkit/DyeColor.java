// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit;

public enum DyeColor {
    WHITE(0),
    YELLOW(4),
    GREEN(13),
    BLUE(11),
    RED(14);

    private final byte woolData;

    DyeColor(int woolData) {
        this.woolData = (byte) woolData;
    }

    public byte getWoolData() {
        return woolData;
    }

    /** The colour with this wool data value, or null. */
    public static DyeColor getByWoolData(byte data) {
        for (DyeColor c : values()) {
            if (c.woolData == data) {
                return c;
            }
        }
        return null;
    }
}

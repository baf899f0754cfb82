// Replaces bcCore (the maker's library) for bcBow: locations as text, "world;x;y;z;yaw;pitch".
package de.bibercraft.bccore.utils;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public final class LocationConverter {

    private LocationConverter() {
    }

    /**
     * @return the location as "world;x;y;z;yaw;pitch"
     */
    public static String getString(Location l) {
        return l.getWorld().getName() + ";" + l.getX() + ";" + l.getY() + ";" + l.getZ() + ";" + l.getYaw() + ";"
                + l.getPitch();
    }

    /**
     * Reads a text written by getString; the world is looked up on the plug-in's server.
     *
     * @return the location, or null if the text is null, malformed or names an unknown world
     */
    public static Location getLocation(String s, Plugin plugin) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split(";");
        if (parts.length != 6) {
            return null;
        }
        World world = plugin.getServer().getWorld(parts[0]);
        if (world == null) {
            return null;
        }
        try {
            return new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                    Double.parseDouble(parts[3]), Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

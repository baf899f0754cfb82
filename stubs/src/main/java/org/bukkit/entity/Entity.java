// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {

    /** A copy of the entity's location. */
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    /** Other entities within the given distances on each axis (not this one). */
    List<Entity> getNearbyEntities(double x, double y, double z);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    void remove();

    boolean isDead();
}

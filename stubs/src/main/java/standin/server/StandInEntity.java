// Stand-in for a Bukkit server (the host bcBow runs in): the base of players, items and arrows.
package standin.server;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

abstract class StandInEntity implements Entity {

    protected final StandInWorld world;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean removed;

    StandInEntity(StandInWorld world, Location location) {
        this.world = world;
        this.location = location.clone();
    }

    /** The live location (a copy is handed out by getLocation). */
    Location location() {
        return location;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    void setLocation(Location l) {
        location = l.clone();
    }

    @Override
    public World getWorld() {
        return location().getWorld();
    }

    @Override
    public boolean teleport(Location l) {
        // Always succeeds here, even after remove(), whereas Bukkit returns false for a dead
        // entity or one with a passenger.
        setLocation(l);
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return world.nearby(this, location(), x, y, z);
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public void remove() {
        removed = true;
        world.removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    static String xyz(Location l) {
        return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", l.getX(), l.getY(), l.getZ());
    }
}

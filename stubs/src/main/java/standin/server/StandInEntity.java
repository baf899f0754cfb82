// Stand-in for a Bukkit server (the host bcBow runs in): the base of players, items and arrows.
package standin.server;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

abstract class StandInEntity implements Entity {

    protected final StandInWorld world;
    private Location location;
    private Vector velocity = new Vector();
    private volatile boolean removed;
    protected final UUID uuid;

    StandInEntity(StandInWorld world, Location location, UUID uuid) {
        this.world = world;
        this.location = location.clone();
        this.uuid = uuid;
    }

    /** The live location (a copy is handed out by getLocation). */
    synchronized Location location() {
        return location;
    }

    @Override
    public synchronized Location getLocation() {
        return location.clone();
    }

    synchronized void setLocation(Location l) {
        location = l.clone();
    }

    @Override
    public World getWorld() {
        return location().getWorld();
    }

    @Override
    public boolean teleport(Location l) {
        setLocation(l);
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return world.nearby(this, location(), x, y, z);
    }

    @Override
    public synchronized Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public synchronized void setVelocity(Vector velocity) {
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

    public UUID getUniqueId() {
        return uuid;
    }

    static String xyz(Location l) {
        return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", l.getX(), l.getY(), l.getZ());
    }
}

// Stand-in for a Bukkit server (the host bcBow runs in): the one world, with blocks, items and arrows.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * A flat world: every block at y &lt;= 0 is STONE unless changed, every block above is AIR. The
 * spawn is (0.5, 1, 0.5). Besides the online players it holds dropped items and arrows.
 */
class StandInWorld implements World {

    private final StandInServer server;
    private final String name;
    /** Changed blocks: type and data value. */
    private final Map<List<Integer>, Object[]> blocks = new HashMap<>();
    private final List<StandInEntity> entities = new ArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    Material typeAt(int x, int y, int z) {
        Object[] b = blocks.get(List.of(x, y, z));
        return b != null ? (Material) b[0] : y <= 0 ? Material.STONE : Material.AIR;
    }

    byte dataAt(int x, int y, int z) {
        Object[] b = blocks.get(List.of(x, y, z));
        return b != null ? (Byte) b[1] : 0;
    }

    void set(int x, int y, int z, Material type, byte data) {
        blocks.put(List.of(x, y, z), new Object[]{type, data});
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 1, 0.5);
    }

    @Override
    public void playEffect(Location location, Effect effect, int data) {
        // nothing to show on a text console
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandInItem i = new StandInItem(this, location, item.clone());
        addEntity(i);
        return i;
    }

    void addEntity(StandInEntity e) {
        entities.add(e);
    }

    void removeEntity(StandInEntity e) {
        entities.remove(e);
    }

    /** Items and arrows, plus the online players. */
    List<Entity> entities() {
        List<Entity> all = new ArrayList<>(server.getOnlinePlayers());
        all.addAll(entities);
        return all;
    }

    List<Entity> nearby(Entity self, Location at, double dx, double dy, double dz) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e == self) {
                continue;
            }
            Location l = ((StandInEntity) e).location();
            if (l.getWorld() == this && Math.abs(l.getX() - at.getX()) <= dx
                    && Math.abs(l.getY() - at.getY()) <= dy && Math.abs(l.getZ() - at.getZ()) <= dz) {
                out.add(e);
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return "World{" + name + "}";
    }
}

// Stand-in for a Bukkit server (the host bcBow runs in): a block of the world and its snapshot.
package standin.server;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.material.MaterialData;

/** A view on one position of the world. */
class StandInBlock implements Block {

    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    byte getDataValue() {
        return world.dataAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.set(x, y, z, type, (byte) 0);
    }

    void set(Material type, byte data) {
        world.set(x, y, z, type, data);
    }

    @Override
    public BlockState getState() {
        return new State(getType(), getDataValue());
    }

    /** "WOOL(RED)" style text of the block's type. */
    String describe() {
        Material t = getType();
        if (t == Material.WOOL) {
            DyeColor c = DyeColor.getByWoolData(getDataValue());
            return "WOOL(" + (c == null ? getDataValue() : c) + ")";
        }
        return t.name();
    }

    @Override
    public String toString() {
        return describe() + " at " + x + " " + y + " " + z;
    }

    private final class State implements BlockState {

        private final Material type;
        private byte data;

        State(Material type, byte data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public void setData(MaterialData data) {
            // Only the data byte is kept and the MaterialData's material is not checked against
            // the block, whereas Bukkit rejects data of a mismatched material class with
            // IllegalArgumentException.
            this.data = data.getData();
        }

        @Override
        public boolean update(boolean force) {
            if (!force && StandInBlock.this.getType() != type) {
                return false;
            }
            set(type, data);
            return true;
        }
    }
}

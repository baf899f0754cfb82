// Stand-in for a Bukkit server (the host bcBow runs in): a dropped item.
package standin.server;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

class StandInItem extends StandInEntity implements Item {

    private ItemStack stack;

    StandInItem(StandInWorld world, Location location, ItemStack stack) {
        super(world, location, UUID.randomUUID());
        this.stack = stack;
    }

    @Override
    public synchronized ItemStack getItemStack() {
        return stack;
    }

    synchronized void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public String toString() {
        return "Item{" + stack + " at " + xyz(location()) + "}";
    }
}

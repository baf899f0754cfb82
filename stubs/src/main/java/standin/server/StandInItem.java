// Stand-in for a Bukkit server (the host bcBow runs in): a dropped item.
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

class StandInItem extends StandInEntity implements Item {

    private ItemStack stack;

    StandInItem(StandInWorld world, Location location, ItemStack stack) {
        super(world, location);
        this.stack = stack;
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public String toString() {
        return "Item{" + stack + " at " + xyz(location()) + "}";
    }
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;

/** 36 main slots (0-8 the hotbar) and four armour slots. Empty slots hold null. */
public interface PlayerInventory {

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    /** Adds to matching stacks (up to 64), then to empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Empties the main slots and the armour. */
    void clear();

    /** Whether a main slot holds a stack equal to this one (type, data, name, enchantments and amount). */
    boolean contains(ItemStack item);

    /** Whether the main slots hold at least this many items of the material in total. */
    boolean contains(Material material, int amount);

    ItemStack getHelmet();

    void setHelmet(ItemStack item);

    void setChestplate(ItemStack item);

    void setLeggings(ItemStack item);

    void setBoots(ItemStack item);

    int getHeldItemSlot();
}

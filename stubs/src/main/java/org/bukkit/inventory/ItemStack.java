// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Wool;

/**
 * A stack of items. isSimilar compares type, data value, display name and enchantments; equals
 * compares the amount too.
 */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private short durability;
    private String displayName;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    /** A Wool for wool stacks, otherwise a MaterialData with the data value. */
    public MaterialData getData() {
        if (type == Material.WOOL) {
            DyeColor c = DyeColor.getByWoolData((byte) durability);
            return c == null ? new MaterialData(type, (byte) durability) : new Wool(c);
        }
        return new MaterialData(type, (byte) durability);
    }

    /** A copy of the stack's meta; never null. */
    public ItemMeta getItemMeta() {
        // Keeps only the display name, and gives a meta even for AIR, where Bukkit gives null.
        Meta m = new Meta();
        m.name = displayName;
        return m;
    }

    public boolean setItemMeta(ItemMeta meta) {
        // Copies only the display name and always returns true, while Bukkit returns false when
        // the meta does not fit the type.
        displayName = meta == null ? null : meta.getDisplayName();
        return true;
    }

    public void addEnchantment(Enchantment enchantment, int level) {
        // No level or item check here, while Bukkit's addEnchantment throws for levels out of
        // range or enchantments that cannot apply to the item.
        enchantments.put(enchantment, level);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return new LinkedHashMap<>(enchantments);
    }

    /** Equal apart from the amount. */
    public boolean isSimilar(ItemStack o) {
        return o != null && (o == this || (o.type == type && o.durability == durability
                && Objects.equals(o.displayName, displayName) && o.enchantments.equals(enchantments)));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack && isSimilar((ItemStack) obj) && ((ItemStack) obj).amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, displayName, enchantments);
    }

    @Override
    public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount, durability);
        c.displayName = displayName;
        c.enchantments = new LinkedHashMap<>(enchantments);
        return c;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(type.name());
        if (type == Material.WOOL) {
            b.append('(').append(((Wool) getData()).getColor()).append(')');
        } else if (durability != 0) {
            b.append(':').append(durability);
        }
        b.append(" x").append(amount);
        if (displayName != null) {
            b.append(" \"").append(displayName).append('"');
        }
        if (!enchantments.isEmpty()) {
            b.append(' ').append(enchantments);
        }
        return b.toString();
    }

    private static final class Meta implements ItemMeta {

        private String name;

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public void setDisplayName(String name) {
            this.name = name;
        }
    }
}

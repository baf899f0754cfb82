// Stand-in for a Bukkit server (the host bcBow runs in): a player's inventory.
package standin.server;

import java.util.HashMap;
import java.util.EnumSet;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots 0-35 (0-8 the hotbar) and four armour slots; stacks are copied in, null means empty. */
class StandInInventory implements PlayerInventory {

    /**
     * Every material not in this set stacks to 64 here, unlike Bukkit, where each material has its
     * own maximum stack size (for example 16 for snowballs and 1 for tools not listed here), so
     * addItem can build stacks larger than a real server allows.
     */
    private static final Set<Material> UNSTACKABLE = EnumSet.of(Material.BOW, Material.IRON_SWORD,
            Material.DIAMOND_SWORD, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS);

    private final ItemStack[] main = new ItemStack[36];
    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;
    private int held;

    private static int maxStack(Material m) {
        return UNSTACKABLE.contains(m) ? 1 : 64;
    }

    private static ItemStack copy(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public ItemStack getItem(int slot) {
        return main[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        main[slot] = copy(item);
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) {
                continue;
            }
            int amount = item.getAmount();
            int max = maxStack(item.getType());
            for (int s = 0; s < main.length && amount > 0; s++) {
                if (main[s] != null && main[s].isSimilar(item) && main[s].getAmount() < max) {
                    int n = Math.min(amount, max - main[s].getAmount());
                    main[s].setAmount(main[s].getAmount() + n);
                    amount -= n;
                }
            }
            for (int s = 0; s < main.length && amount > 0; s++) {
                if (main[s] == null) {
                    int n = Math.min(amount, max);
                    main[s] = item.clone();
                    main[s].setAmount(n);
                    amount -= n;
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(main, null);
        helmet = null;
        chestplate = null;
        leggings = null;
        boots = null;
    }

    @Override
    public boolean contains(ItemStack item) {
        if (item == null) {
            return false;
        }
        for (ItemStack s : main) {
            if (item.equals(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean contains(Material material, int amount) {
        if (amount <= 0) {
            return true;
        }
        int total = 0;
        for (ItemStack s : main) {
            if (s != null && s.getType() == material) {
                total += s.getAmount();
            }
        }
        return total >= amount;
    }

    /** Takes one item of the material from the main slots; false if there is none. */
    boolean takeOne(Material material) {
        for (int s = 0; s < main.length; s++) {
            if (main[s] != null && main[s].getType() == material) {
                if (main[s].getAmount() <= 1) {
                    main[s] = null;
                } else {
                    main[s].setAmount(main[s].getAmount() - 1);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemStack getHelmet() {
        return helmet;
    }

    @Override
    public void setHelmet(ItemStack item) {
        helmet = copy(item);
    }

    @Override
    public void setChestplate(ItemStack item) {
        chestplate = copy(item);
    }

    @Override
    public void setLeggings(ItemStack item) {
        leggings = copy(item);
    }

    @Override
    public void setBoots(ItemStack item) {
        boots = copy(item);
    }

    @Override
    public int getHeldItemSlot() {
        return held;
    }

    void setHeldItemSlot(int slot) {
        held = slot;
    }

    /** Lines describing the non-empty slots, for the console's look. */
    String describe() {
        StringBuilder b = new StringBuilder();
        for (int s = 0; s < main.length; s++) {
            if (main[s] == null) {
                continue;
            }
            int e = s;
            while (s != held && e + 1 < main.length && e + 1 != held && main[s].equals(main[e + 1])) {
                e++;
            }
            b.append("\n    ").append(s).append(e > s ? "-" + e : "").append(s == held ? "*" : "").append(": ")
                    .append(main[s]);
            s = e;
        }
        String[] names = {"helmet", "chestplate", "leggings", "boots"};
        ItemStack[] armour = {helmet, chestplate, leggings, boots};
        for (int i = 0; i < 4; i++) {
            if (armour[i] != null) {
                b.append("\n    ").append(names[i]).append(": ").append(armour[i]);
            }
        }
        return b.length() == 0 ? " empty" : b.toString();
    }
}

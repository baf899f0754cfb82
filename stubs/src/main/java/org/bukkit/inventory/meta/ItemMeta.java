// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.inventory.meta;

/** The display name of a stack; ItemStack.getItemMeta() returns a copy. */
public interface ItemMeta {

    String getDisplayName();

    void setDisplayName(String name);
}

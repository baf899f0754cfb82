// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

/** A click with the held item (null when the hand is empty) on a block or the air. */
public class PlayerInteractEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clicked = clicked;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    /** The held item's type, AIR for an empty hand. */
    public Material getMaterial() {
        return item == null ? Material.AIR : item.getType();
    }

    public boolean isBlockInHand() {
        return item != null && item.getType().isBlock();
    }

    /** null for clicks in the air. */
    public Block getClickedBlock() {
        return clicked;
    }
}

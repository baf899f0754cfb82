/*
 * Carries the player of a /bow suicide through Bukkit's event bus so that listeners can veto it
 * through setCancelled. The flag starts false, so an event that no listener touches lets the
 * suicide go on.
 */
package de.brimera.bcbow.events;

import de.brimera.bcbow.game.Game;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Cancellable event fired by /bow suicide before the player is counted as dead. A cancelled event
 * refuses the suicide.
 */
public class PlayerSuicideEvent extends GameEvent implements Cancellable {

    /**
     * One list for all instances, returned both by getHandlers and by the static getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;

    private boolean isCancelled;

    public PlayerSuicideEvent(Game game, Player player) {
        super(game);
        this.player = player;
        this.isCancelled = false;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit looks up this static method to register listeners for the event, so it must return
     * the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        isCancelled = cancel;
    }

}

/*
 * Non-cancellable notice that a game is running, holding a game duration that listeners may
 * replace through setDuration.
 */
package de.brimera.bcbow.events;

import de.brimera.bcbow.game.Game;

import org.bukkit.event.HandlerList;

public class GameStartedEvent extends GameEvent {

    private static final HandlerList handlers = new HandlerList();
    /**
     * Holds the value passed to the constructor until setDuration overwrites it.
     */
    private int gameduration;

    public GameStartedEvent(Game game, int duration) {
        super(game);
        this.gameduration = duration;
    }

    public void setDuration(int duration) {
        this.gameduration = duration;
    }

    public int getDuration() {
        return this.gameduration;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}

package de.brimera.bcbow.events;

import de.brimera.bcbow.game.Game;

import org.bukkit.event.Event;

/**
 * Base of every game event. It only carries the game; nobody listens to GameEvent itself, so it
 * has no HandlerList of its own.
 */
public abstract class GameEvent extends Event {

    private final Game game;

    public GameEvent(Game game) {
        this.game = game;
    }

    public Game getGame() {
        return game;
    }

}

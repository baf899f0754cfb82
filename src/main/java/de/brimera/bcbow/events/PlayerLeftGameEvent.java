package de.brimera.bcbow.events;

import de.brimera.bcbow.game.Game;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable. Fired after the player's name has left the game's player list; a mode may stop
 * the game from its handler.
 */
public class PlayerLeftGameEvent extends GameEvent {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final String reason;

    public PlayerLeftGameEvent(Game game, Player player, String reason) {
        super(game);
        this.player = player;
        this.reason = reason;
    }

    public Player getPlayer() {
        return player;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}

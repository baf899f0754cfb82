package de.brimera.bcbow.events;

import de.brimera.bcbow.game.Game;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable. Fired once the player is in the game's player list and at the spawn, so the
 * mode can hand out its kit.
 */
public class PlayerJoinedGameEvent extends GameEvent {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;

    public PlayerJoinedGameEvent(Game game, Player player) {
        super(game);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}

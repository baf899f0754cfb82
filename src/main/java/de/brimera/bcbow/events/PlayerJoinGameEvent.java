package de.brimera.bcbow.events;

import de.brimera.bcbow.game.Game;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Cancellable event fired before a player enters a game. The mode sets the spawn; the join fails
 * when the event is cancelled or the spawn is still null afterwards.
 */
public class PlayerJoinGameEvent extends GameEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private Location spawn;

    private boolean isCancelled;

    public PlayerJoinGameEvent(Game game, Player player) {
        super(game);
        this.player = player;
        this.spawn = null;
        this.isCancelled = false;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getSpawn() {
        return spawn;
    }

    public void setSpawn(Location spawn) {
        this.spawn = spawn;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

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

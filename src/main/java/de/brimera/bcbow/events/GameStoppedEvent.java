/*
 * Non-cancellable notice that a game has stopped, fixing the reason, the displayed winner and the
 * winners map at construction.
 */
package de.brimera.bcbow.events;

import de.bibercraft.bccore.achievement.BCAchievement;
import de.brimera.bcbow.game.Game;

import java.util.HashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.HandlerList;

public class GameStoppedEvent extends GameEvent {

    private static final HandlerList handlers = new HandlerList();
    private final String reason;
    private final String displayedWinner;
    /**
     * Stores the reference given to the constructor, so later changes to that map show through
     * getWinners.
     */
    private final HashMap<OfflinePlayer, BCAchievement> winners;

    public GameStoppedEvent(Game game, String reason, String displayedWinner, HashMap<OfflinePlayer, BCAchievement> winners) {
        super(game);
        this.reason = reason;
        this.winners = winners;
        this.displayedWinner = displayedWinner;
    }

    public HashMap<OfflinePlayer, BCAchievement> getWinners() {
        return winners;
    }

    public String getDisplayedWinner() {
        return displayedWinner;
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

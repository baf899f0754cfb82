/*
 * Carries a cancellable notice that a game is about to stop, with a reason, an optional winner
 * name to display and per-player winner maps that listeners fill in. Both maps start empty, and
 * their getters return the live maps, so changes made through them stay in this event.
 */
package de.brimera.bcbow.events;

import de.bibercraft.bccore.achievement.BCAchievement;
import de.brimera.bcbow.game.Game;

import java.util.HashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class GameStopEvent extends GameEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private String reason;
    private String displayedWinner;
    /**
     * Keyed by player; calling addWinner twice for the same player keeps only the last
     * achievement.
     */
    private final HashMap<OfflinePlayer, BCAchievement> winners;
    /**
     * Free-form text per winning player, filled through addWinnerData; a repeated player replaces
     * the earlier entry.
     */
    private final HashMap<OfflinePlayer, String> winnerData;

    private boolean isCancelled;

    public GameStopEvent(Game game, String reason) {
        super(game);
        this.reason = reason;
        this.isCancelled = false;
        this.winners = new HashMap<OfflinePlayer, BCAchievement>();
        // Null until a listener calls setDisplayedWinner, so readers must handle null.
        this.displayedWinner = null;
        this.winnerData = new HashMap<OfflinePlayer, String>();
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setDisplayedWinner(String displayedWinner) {
        this.displayedWinner = displayedWinner;
    }

    public String getDisplayedWinner() {
        return displayedWinner;
    }

    public void addWinner(OfflinePlayer winnner, BCAchievement winAchievement) {
        this.winners.put(winnner, winAchievement);
    }

    /**
     * The map itself is returned, not a copy, so callers may add or remove winners directly.
     */
    public HashMap<OfflinePlayer, BCAchievement> getWinners() {
        return this.winners;
    }

    public void addWinnerData(OfflinePlayer winner, String data) {
        this.winnerData.put(winner, data);
    }

    public HashMap<OfflinePlayer, String> getWinnerData() {
        return this.winnerData;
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

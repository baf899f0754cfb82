/*
 * Carries a cancellable notice that a game is about to begin, with the game, the sender who
 * started it and a countdown length that listeners may read or replace.
 */
package de.brimera.bcbow.events;

import de.brimera.bcbow.game.Game;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class GameStartEvent extends GameEvent implements Cancellable {

    /**
     * Bukkit looks listeners up through the static getHandlerList, so every instance of this event
     * shares this one list, which getHandlers returns too.
     */
    private static final HandlerList handlers = new HandlerList();

    private CommandSender starter;
    private int length;

    /**
     * Starts false in the constructor and changes only through setCancelled.
     */
    private boolean isCancelled;

    public GameStartEvent(Game game, int length, CommandSender starter) {
        super(game);
        this.length = length;
        this.starter = starter;
        this.isCancelled = false;
    }

    public CommandSender getStarter() {
        return starter;
    }

    public void setStarter(CommandSender starter) {
        this.starter = starter;
    }

    public int getCountDownDuration() {
        return length;
    }

    public void setCountDownDuration(int duration) {
        this.length = duration;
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

// Replaces bcCore (the maker's library) for bcBow: a countdown ticking once a second on the main thread.
package de.bibercraft.bccore.utils;

import de.bibercraft.bccore.BCCore;

import org.bukkit.scheduler.BukkitTask;

/**
 * Counts down from the given seconds once started. Each second: one second off,
 * onAllSeconds(left), and onInfoSecond(left) on info seconds (multiples of 60, tens up to 60, fives
 * up to 30, every second up to 10). At 0 it stops itself, then calls onFinish().
 */
public abstract class BCCountDownTask {

    private final BCCore plugin;
    private int seconds;
    private BukkitTask task;

    public BCCountDownTask(BCCore plugin, int seconds) {
        this.plugin = plugin;
        this.seconds = seconds;
    }

    public abstract void onAllSeconds(int sec);

    public abstract void onInfoSecond(int sec);

    public abstract void onFinish();

    /**
     * @return the seconds left
     */
    public int getSeconds() {
        return seconds;
    }

    /**
     * Sets the seconds left; a running countdown goes on from there.
     */
    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    /**
     * Starts (or restarts) ticking: the first second passes 20 ticks from now.
     */
    public void start() {
        cancel();
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    /**
     * Stops ticking, if it ticks; the seconds left stay as they are.
     */
    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tick() {
        if (seconds > 0) {
            seconds--;
        }
        onAllSeconds(seconds);
        if (isInfoSecond(seconds)) {
            onInfoSecond(seconds);
        }
        if (seconds <= 0) {
            cancel();
            onFinish();
        }
    }

    private static boolean isInfoSecond(int sec) {
        return sec > 0 && (sec % 60 == 0 || (sec <= 60 && sec % 10 == 0) || (sec <= 30 && sec % 5 == 0) || sec <= 10);
    }
}

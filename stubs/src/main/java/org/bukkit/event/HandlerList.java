// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The handlers registered for one event class (and the subclasses sharing it). Every HandlerList
 * registers itself in a global list when constructed, so unregisterAll reaches all of them.
 */
public class HandlerList {

    private static final List<HandlerList> ALL = new ArrayList<>();

    private final List<RegisteredListener> handlers = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        handlers.add(listener);
    }

    public synchronized void unregister(Listener listener) {
        handlers.removeIf(r -> r.getListener() == listener);
    }

    public synchronized void unregister(Plugin plugin) {
        handlers.removeIf(r -> r.getPlugin() == plugin);
    }

    /** A snapshot, ordered by priority, then by registration order. */
    public synchronized RegisteredListener[] getRegisteredListeners() {
        List<RegisteredListener> copy = new ArrayList<>(handlers);
        copy.sort(Comparator.comparing(RegisteredListener::getPriority));
        return copy.toArray(new RegisteredListener[0]);
    }

    /** Every HandlerList constructed so far. */
    public static ArrayList<HandlerList> getHandlerLists() {
        synchronized (ALL) {
            return new ArrayList<>(ALL);
        }
    }

    /** Removes the listener's handlers from every HandlerList. */
    public static void unregisterAll(Listener listener) {
        for (HandlerList h : getHandlerLists()) {
            h.unregister(listener);
        }
    }
}

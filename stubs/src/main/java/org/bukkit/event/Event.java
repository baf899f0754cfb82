// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.event;

/**
 * Base of all events. Each concrete event class (or the class whose handler list it shares) has a
 * static HandlerList field and a static getHandlerList() returning it.
 */
public abstract class Event {

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** One @EventHandler method of a listener; it is called only for events of its parameter type. */
public class RegisteredListener {

    private final Listener listener;
    private final Plugin plugin;
    private final EventPriority priority;
    private final Method method;
    private final Class<?> eventType;

    public RegisteredListener(Listener listener, Plugin plugin, EventPriority priority, Method method) {
        this.listener = listener;
        this.plugin = plugin;
        this.priority = priority;
        this.method = method;
        this.eventType = method.getParameterTypes()[0];
        method.setAccessible(true);
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    /** Calls the handler if the event is of its parameter type; a throwing handler's cause is rethrown. */
    public void callEvent(Event event) throws Throwable {
        if (!eventType.isInstance(event)) {
            return;
        }
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public String toString() {
        return method.getDeclaringClass().getName() + "." + method.getName() + "(" + eventType.getSimpleName() + ")";
    }
}

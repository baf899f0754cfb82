// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /** The loaded plug-in with this name, or null. */
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    /** Calls onDisable, then drops the plug-in's listeners, tasks and services. */
    void disablePlugin(Plugin plugin);

    /** Registers every public @EventHandler method of the listener, inherited ones included. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Runs all handlers for the event by priority; returns after the last one. */
    void callEvent(Event event);
}

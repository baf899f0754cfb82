// Replaces bcCore (the maker's library) for bcBow: the base class of the plug-in's main class.
package de.bibercraft.bccore;

import de.bibercraft.bccore.command.BCCommandExecutor;
import de.bibercraft.bccore.io.BCReadableSerializer;
import de.bibercraft.bccore.message.BCMessageHandler;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plug-in base class. The plug-in sets the core up from its own onEnable through initCore, then
 * hands over its command executor and its readable serializers.
 */
public abstract class BCCore extends JavaPlugin {

    /**
     * The bcCore API version this replacement implements.
     */
    private static final int API_VERSION = 6;

    private BCMessageHandler messageHandler;
    private final Map<Class<?>, BCReadableSerializer> serializers = new HashMap<>();

    /**
     * Sets the core up for the plug-in.
     *
     * @param name the plug-in's name (the plug-in logger already names it)
     * @param handler the plug-in's message handler
     * @param minApiVersion the lowest core API version the plug-in works with
     * @return false if this core is older than minApiVersion; nothing is set up then
     */
    public boolean initCore(String name, BCMessageHandler handler, int minApiVersion) {
        if (minApiVersion > API_VERSION) {
            return false;
        }
        this.messageHandler = handler;
        // A fresh data folder gets the plug-in's default config.yml, which is read at once: a
        // getConfig() before this had only defaults, which getString(path, def) ignores.
        saveDefaultConfig();
        reloadConfig();
        return true;
    }

    /**
     * Binds the executor to every head command its sub-commands name (plugin.yml commands or
     * aliases).
     */
    public void setCommandExecutor(BCCommandExecutor executor) {
        for (String head : executor.getHeadCommands()) {
            PluginCommand command = getCommand(head);
            if (command == null) {
                getLogger().warning("Command '" + head + "' is not declared in plugin.yml - skipped.");
            } else {
                command.setExecutor(executor);
            }
        }
    }

    public void registerReadableSerializerClass(Class<?> clazz, BCReadableSerializer serializer) {
        serializers.put(clazz, serializer);
    }

    /**
     * Gets the serializer registered for the class, or else for its nearest superclass. bcBow
     * needs the second: its per-mode registrations reach only the first plug-in instance (its
     * GameModeController is a singleton), so after a restart only GameMode itself is registered.
     *
     * @return the serializer, or null if none is registered
     */
    public BCReadableSerializer getReadableSerializer(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            BCReadableSerializer serializer = serializers.get(c);
            if (serializer != null) {
                return serializer;
            }
        }
        return null;
    }

    public BCMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * No separate core plug-in exists here: every plug-in is its own core.
     */
    public BCCore getCorePlugin() {
        return this;
    }
}

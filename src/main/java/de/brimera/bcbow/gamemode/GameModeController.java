package de.brimera.bcbow.gamemode;

import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.io.GameModeSerializer;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * This class handles and stores all registered GameModes
 */
public final class GameModeController {

    /**
     * Single shared instance, created on the first call to getInstance.
     */
    private static GameModeController instance;
    private final BCBow plugin;
    /**
     * All registered GameModes
     */
    private final ArrayList<Class> registeredGameModes;
    /**
     * Names of the registered GameModes
     */
    private final ArrayList<String> names;

    /**
     * Constructor for GameModeController
     *
     * @param plugin current plugin instance
     */
    private GameModeController(BCBow plugin) {
        this.plugin = plugin;
        registeredGameModes = new ArrayList<Class>();
        names = new ArrayList<String>();
    }

    /**
     * Registers a GameMode
     *
     * @param gm    GameMode that will be registered
     * @param NAME  name that is stored
     */
    public void registerGameMode(Class gm, String NAME) {
        // Any failure below, including a missing public constructor taking (Arena, String[],
        // BCBow), is caught and only logged as a warning, so registration fails without reaching
        // the caller.
        try {
            // check for the required constructor
            gm.getConstructor(Arena.class, String[].class, BCBow.class);
            // check hierarchy for GameMode
            Class superclass = gm.getSuperclass();
            boolean extendsGameMode = false;
            // Walks the whole superclass chain, so indirect subclasses of GameMode are accepted
            // too.
            while (superclass != null) {
                if (superclass == GameMode.class) {
                    extendsGameMode = true;
                    break;
                }
                superclass = superclass.getSuperclass();
            }
            if (extendsGameMode) {
                // register the GameMode
                registeredGameModes.add(gm);
                // names and registeredGameModes are parallel lists matched by index. Names are
                // stored lowercased so lookups are case-insensitive; a duplicate name is added
                // again, but lookups find only the first.
                names.add(NAME.toLowerCase());
                plugin.registerReadableSerializerClass(gm, new GameModeSerializer());
                plugin.getLogger().log(Level.FINE, "Registered GameMode {0}", NAME);
            }
            else {
                // warn about missing hierarchy
                throw new IllegalArgumentException(gm.getName()
                    + " does not extend the class GameMode!");
            }
        }
        catch (NoSuchMethodException | SecurityException | IllegalArgumentException | NullPointerException ex) {
            plugin.getLogger().log(Level.WARNING, "Failed to register GameMode {0}: {1}", new Object[]{
                NAME, ex.toString()
            });
        }
    }

    public void unregisterGameMode(Class gm) {
        if (registeredGameModes.contains(gm)) {
            // Uses the class's index to remove the matching name, so this must run before the
            // class is removed; if a class was registered twice, only the first pair is removed.
            names.remove(registeredGameModes.indexOf(gm));
            registeredGameModes.remove(gm);
            plugin.getLogger().info("Unregistered GameMode " + gm.getName());
        }
    }

    /**
     * Getter for all GameModes
     *
     * @return all registered GameModes
     */
    public ArrayList<Class> getGameModes() {
        // Returns the live list, not a copy.
        return registeredGameModes;
    }

    /**
     * Getter for a specified GameMode
     *
     * @param name name of a GameMode
     * @return GameMode class, or null if none is registered under that name
     */
    public Class getGameMode(String name) {
        if (names.contains(name.toLowerCase())) {
            return registeredGameModes.get(names.indexOf(name.toLowerCase()));
        }
        return null;
    }

    /**
     * Getter for a instance of GameModeController
     *
     * @param plugin current plugin instance
     * @return instance of GameModeController
     */
    public static GameModeController getInstance(BCBow plugin) {
        // The plugin argument is used only on the very first call; later calls return the existing
        // instance and ignore it.
        if (null == instance) {
            instance = new GameModeController(plugin);
        }
        return instance;
    }
}

package de.brimera.bcbow.io;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.io.BCReadableSerializer;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.arena.SpawnGroup;
import de.brimera.bcbow.gamemode.GameMode;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes a GameMode as text that getObjectFromString reads back: name, spawn group ids, then the
 * arena id.
 */
public class GameModeSerializer implements BCReadableSerializer {
    /**
     * Generates a Readable String
     * @param plugin Plugin-Instance
     * @param o GameMode to serialize
     * @return mode name, spawn group ids separated by ";" and the arena id after "%%"
     */
    @Override
    public String getReadableSerializedString(BCCore plugin, Object o) {
        GameMode gm = (GameMode) o;
        StringBuilder builder = new StringBuilder();
        builder.append(gm.getFullName());
        for(SpawnGroup sg:gm.getSpawnGroups()) {
            builder.append(";").append(sg.getID());
        }
        // The arena id always comes last after "%%". Example: a mode "Mode" with spawn groups 3
        // and 5 in arena 2 gives "Mode;3;5%%2".
        builder.append("%%").append(gm.getArena().getId());
        return builder.toString();
    }

    /**
     * Build Gamemode from String
     * @param plugin Plugin-Instance
     * @param s serialized GameMode
     * @return the GameMode or null if it cannot be built
     */
    @Override
    public Object getObjectFromString(BCCore plugin, String s) {
        BCBow bcbow = (BCBow)plugin;
        // The input must contain "%%" followed by an integer arena id. Otherwise the index or
        // parse exception propagates, because the catch below only covers reflection failures.
        String[] arena = s.split("%%");
        String [] split = arena[0].split(";");
        if(bcbow.getGameModeController().getGameMode(split[0]) != null) {
            Class m = bcbow.getGameModeController().getGameMode(split[0]);
            try {
                // Every registered mode class needs a public (Arena, String[], BCBow) constructor.
                // It is given an empty argument array.
                GameMode gm = (GameMode) m.getConstructor(Arena.class,String[].class, BCBow.class).newInstance(bcbow.getArenaManager().getArena(Integer.parseInt(arena[1])),new String[]{},bcbow);
                for(int i=1; i<split.length; i++) {
                    // Spawn group ids that no longer resolve are skipped silently, so the mode may
                    // come back with fewer groups.
                    if(bcbow.getArenaManager().getSpawnGroup(split[i]) != null) {
                        gm.addSpawnGroup(bcbow.getArenaManager().getSpawnGroup(split[i]));
                    }
                }
                return gm;
            } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // Reflection failures are logged and the method falls through to return null.
                Logger.getLogger(GameModeSerializer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }
    
    
    
}

/*
 * Maps each Bow permission constant to its dotted node string, which the core permission interface
 * reads through getFullPermissionString. Player game actions sit under bcbow.game, stats viewing
 * under bcbow.stats, and management and moderation actions under bcbow.admin. Most constants share
 * their name with a command case in the executor.
 */
package de.brimera.bcbow;

import de.bibercraft.bccore.permission.BCPermission;

public enum BCBowPermission implements BCPermission {

    // Game
    VOTE("bcbow.game.vote"),
    ZOMBIE("bcbow.game.zombie"),
    JOIN("bcbow.game.join"),
    LEAVE("bcbow.game.leave"),
    START("bcbow.admin.game.start"),
    STOP("bcbow.admin.game.stop"),
    KICK("bcbow.admin.game.kick"),
    SUICIDE("bcbow.game.suicide"),
    CREATEGAME("bcbow.admin.game.create"),
    // Arena Managment
    CREATE("bcbow.admin.arena.create"),
    REMOVE("bcbow.admin.arena.remove"),
    SELECT("bcbow.admin.arena.select"),
    // Info
    GAMEINFO("bcbow.game.info"),
    ARENAINFO("bcbow.admin.arena.info"),
    LISTARENAS("bcbow.admin.arena.list"),
    // Stats
    STATS("bcbow.stats.stats"),
    GAMEHISTORY("bcbow.stats.gamehistory"),
    TOP("bcbow.stats.top"),
    ACHIEVEMENTS("bcbow.stats.achievements"),
    // Arena spawns
    ADDSPAWN("bcbow.admin.spawn.add"),
    REMOVESPAWN("bcbow.admin.spawn.remove"),
    ADDSPAWNGROUP("bcbow.admin.spawngroup.create"),
    REMOVESPAWNGROUP("bcbow.admin.spawngroup.remove"),
    LISTSPAWN("bcbow.admin.spawn.list"),
    LISTSPAWNGROUPS("bcbow.admin.spawngroup.list"),
    // Arena flags
    ADDGAMEMODE("bcbow.admin.arena.addgamemode"),
    REMOVEGAMEMODE("bcbow.admin.arena.removegamemode"),
    SETNAME("bcbow.admin.arena.setname"),
    /**
     * Unlike the other admin nodes, this one has no arena or spawn segment.
     */
    SETLOBBYSPAWN("bcbow.admin.setlobby"),
    FLAG("bcbow.admin.arena.flag"),
    // Enable-Disable
    ENABLE("bcbow.admin.arena.enable"),
    DISABLE("bcbow.admin.arena.disable"),
    COMMANDBYPASS("bcbow.admin.bypass"),
    // Lobby Wall
    LOBBYWALL("bcbow.admin.lobbywall"),
    // Save-Reload
    RELOAD("bcbow.admin.reload"),
    SAVE("bcbow.admin.save");
    /**
     * Set once by the constructor and returned unchanged.
     */
    private final String fullString;

    BCBowPermission(String fullString) {
        this.fullString = fullString;
    }

    @Override
    public String getFullPermissionString() {
        return fullString;
    }

}

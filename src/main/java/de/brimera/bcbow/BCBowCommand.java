/*
 * Lists every /bow subcommand with its usage text, required permission, help message and argument
 * limits. Three flags tell the executor whether the command takes an arena argument, whether the
 * running game is checked and whether only players may run it. Lookups go through the BCCommand
 * interface: getName gives the subcommand word, getHeadCommands the shared root aliases and
 * getRequiredPermissions a one-element permission array.
 */
package de.brimera.bcbow;

import de.bibercraft.bccore.command.BCCommand;
import de.bibercraft.bccore.message.BCMessage;
import de.bibercraft.bccore.permission.BCPermission;

public enum BCBowCommand implements BCCommand {

    /**
     * Values follow the constructor order: usage, permission, help text, minimum and maximum
     * argument count, arena argument, running-game check, player only. For example JOIN takes
     * exactly one arena argument, skips the running-game check and can only be run by a player,
     * while START accepts zero to two arguments.
     */
    VOTE("/bow vote", BCBowPermission.VOTE, BCBowMessage.DESC_VOTE, 0, 0, false, false, true),
    ZOMBIE("/bow zombie", BCBowPermission.ZOMBIE, BCBowMessage.DESC_ZOMBIE, 0, 0, false, false, true),
    JOIN("/bow join <name|id>", BCBowPermission.JOIN, BCBowMessage.DESC_JOIN, 1, 1, true, false, true),
    LEAVE("/bow leave", BCBowPermission.LEAVE, BCBowMessage.DESC_LEAVE, 0, 0, false, false, true),
    START("/bow start [time] [name|id]", BCBowPermission.START, BCBowMessage.DESC_START, 0, 2, false, false, true),
    STOP("/bow stop [name|id]", BCBowPermission.STOP, BCBowMessage.DESC_STOP, 0, 1, false, false, false),
    KICK("/bow kick <player>", BCBowPermission.KICK, BCBowMessage.DESC_KICK, 1, 1, false, false, false),
    SUICIDE("/bow suicide", BCBowPermission.SUICIDE, BCBowMessage.DESC_SUICIDE, 0, 0, false, false, true),
    CREATEGAME("/bow creategame <name|id> [mode]", BCBowPermission.CREATEGAME, BCBowMessage.DESC_CREATEGAME, 1, 2, true, true, true),
    CREATE("/bow create [name]", BCBowPermission.CREATE, BCBowMessage.DESC_CREATE, 0, 1, false, false, true),
    REMOVE("/bow remove <name|id>", BCBowPermission.REMOVE, BCBowMessage.DESC_REMOVE, 1, 1, true, true, false),
    GAMEINFO("/bow gameinfo [name|id]", BCBowPermission.GAMEINFO, BCBowMessage.DESC_GAMEINFO, 0, 1, false, false, false),
    ARENAINFO("/bow arenainfo <name|id>", BCBowPermission.ARENAINFO, BCBowMessage.DESC_ARENAINFO, 1, 1, true, false, false),
    STATS("/bow stats [player]", BCBowPermission.STATS, BCBowMessage.DESC_STATS, 0, 1, false, false, false),
    GAMEHISTORY("/bow gamehistory [page]", BCBowPermission.GAMEHISTORY, BCBowMessage.DESC_GAMEHISTORY, 0, 1, false, false, false),
    TOP("/bow top [page]", BCBowPermission.TOP, BCBowMessage.DESC_TOP, 0, 1, false, false, false),
    ACHIEVEMENTS("/bow achievements [player]", BCBowPermission.ACHIEVEMENTS, BCBowMessage.DESC_ACHIEVEMENTS, 0, 1, false, false, false),
    SELECT("/bow select <name|id>", BCBowPermission.SELECT, BCBowMessage.DESC_SELECT, 1, 1, true, false, true),
    LISTARENAS("/bow listarenas", BCBowPermission.LISTARENAS, BCBowMessage.DESC_LISTARENAS, 0, 0, false, false, false),
    ADDSPAWN("/bow addspawn <spawngroup>", BCBowPermission.ADDSPAWN, BCBowMessage.DESC_ADDSPAWN, 1, 1, false, false, true),
    REMOVESPAWN("/bow removespawn <spawngroup> <spawn-id>", BCBowPermission.REMOVESPAWN, BCBowMessage.DESC_REMOVESPAWN, 2, 2, false, false, false),
    ADDSPAWNGROUP("/bow addspawngroup <arena-name|arena-id>", BCBowPermission.ADDSPAWNGROUP, BCBowMessage.DESC_ADDSPAWNGROUP, 1, 1, true, true, false),
    REMOVESPAWNGROUP("/bow removepawngroup <id>", BCBowPermission.REMOVESPAWNGROUP, BCBowMessage.DESC_REMOVESPAWNGROUP, 1, 1, false, false, false),
    LISTSPAWNS("/bow listspawns <spawngroup>", BCBowPermission.LISTSPAWN, BCBowMessage.DESC_LISTSPAWN, 1, 1, false, false, false),
    LISTSPAWNGROUPS("/bow listspawngroups [arena-name|arena-id]", BCBowPermission.LISTSPAWNGROUPS, BCBowMessage.DESC_LISTSPAWNGROUPS, 0, 1, false, false, false),
    ADDGAMEMODE("/bow addgamemode <arena-name|arena-id> <GameMode> <spawngroup-ids>", BCBowPermission.ADDGAMEMODE, BCBowMessage.DESC_ADDGAMEMODE, 3, 3, true, true, false),
    REMOVEGAMEMODE("/bow removegamemode <arena> <gamemode>", BCBowPermission.REMOVEGAMEMODE, BCBowMessage.DESC_REMOVEGAMEMODE, 2, 2, true, true, false),
    SETNAME("/bow setname <name|id> <newName>", BCBowPermission.SETNAME, BCBowMessage.DESC_SETNAME, 2, 2, true, true, false),
    SETLOBBYSPAWN("/bow setlobbyspawn [arena-name|arena-id]", BCBowPermission.SETLOBBYSPAWN, BCBowMessage.DESC_SETLOBBYSPAWN, 0, 1, false, false, true),
    FLAG("/bow flag <name|id> <flag> [value]", BCBowPermission.FLAG, BCBowMessage.DESC_FLAG, 2, 3, true, true, true),
    FLAGS("/bow flags [name|id]", BCBowPermission.FLAG, BCBowMessage.DESC_FLAGS, 0, 1, true, false, false),
    RELOAD("/bow reload [id]", BCBowPermission.RELOAD, BCBowMessage.DESC_RELOAD, 0, 1, false, false, false),
    SAVE("/bow save [name|id]", BCBowPermission.SAVE, BCBowMessage.DESC_SAVE, 0, 1, true, true, false),
    LOBBYWALL("/bow lobbywall [startId]", BCBowPermission.LOBBYWALL, BCBowMessage.DESC_LOBBYWALL, 0, 1, false, false, true),
    ENABLE("/bow enable <name|id>", BCBowPermission.ENABLE, BCBowMessage.DESC_ENABLE, 1, 1, true, true, false),
    DISABLE("/bow disable <name|id>", BCBowPermission.DISABLE, BCBowMessage.DESC_DISABLE, 1, 1, true, true, false),
    /**
     * getName reports this constant as "help", and its one required argument matches the "flags"
     * in the usage text; it shares the FLAG permission with FLAG and FLAGS.
     */
    HELP_FLAGS("/bow help flags", BCBowPermission.FLAG, BCBowMessage.DESC_HELP_FLAGS, 1, 1, false, false, false);

    private final String cmd;
    private final int minArgs;
    private final int maxArgs;
    private final BCBowPermission perm;
    private final BCBowMessage helpMessage;
    private final boolean arenaArg;
    private final boolean checkRunningGame;
    private final boolean mustBePlayer;

    BCBowCommand(String cmd, BCBowPermission perm, BCBowMessage helpMessage, int minArgs, int maxArgs, boolean arenaArg, boolean checkRunningGame, boolean mustBePlayer) {
        this.cmd = cmd;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.perm = perm;
        this.helpMessage = helpMessage;
        this.arenaArg = arenaArg;
        this.checkRunningGame = checkRunningGame;
        this.mustBePlayer = mustBePlayer;
    }

    @Override
    public int getMinArgs() {
        return minArgs;
    }

    @Override
    public int getMaxArgs() {
        return maxArgs;
    }

    /**
     * True for commands such as JOIN and SETNAME; START and STOP also accept an optional name or
     * id but are marked false.
     */
    public boolean hasArenaArg() {
        return arenaArg;
    }

    public boolean isCheckRunningGame() {
        return checkRunningGame;
    }

    public String getCommandHelp() {
        return this.cmd;
    }

    /**
     * Every constant returns the same two root aliases in a new array; BCBow.getAllowedCmds reads
     * them through JOIN to add them to the in-game command list.
     */
    public String[] getHeadCommands() {
        return new String[]{"bow", "bw"};
    }

    public BCMessage getHelpMessage() {
        return this.helpMessage;
    }

    /**
     * Gives the lower-cased constant name, so ADDSPAWNGROUP yields "addspawngroup"; HELP_FLAGS is
     * the only exception and yields "help".
     */
    public String getName() {
        if (this == HELP_FLAGS) {
            return "help";
        }
        return this.name().toLowerCase();
    }

    @Override
    public BCPermission[] getRequiredPermissions() {
        // Wraps the single permission in a new array; no command here requires more than one.
        return new BCPermission[]{perm};
    }

    @Override
    public boolean isMustBePlayer() {
        return mustBePlayer;
    }
}

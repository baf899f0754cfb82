/*
 * Drives the plugin through scripted commands on a test server and checks what players and the
 * console are told, the files on disk, and what survives a restart. Each test begins with start(),
 * and most build a first arena with arena(). Later steps in a test rely on the state that earlier
 * steps left, such as a selection, an enabled arena or a saved data file. A command prefixed with
 * a player's name and a colon is sent by that player; lines like "bow enable 1" get answers that
 * said("CONSOLE") reads.
 */
package de.brimera.bcbow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

/**
 * The jobs of setting up arenas: start and stop, arenas, spawns, flags, game modes, the lobby
 * spawn and persistence.
 */
class ArenaSetupTest extends ServerTestBase {

    /** arena() plus a ready TeamDeathmatch on groups 1 and 2 and the global lobby spawn. */
    private void readyArena() {
        arena();
        // The mode uses spawn groups 1 and 2, so arena() must already have built both.
        expect("alice: /bow addgamemode 1 TeamDeathmatch 1,2", "Game mode added.");
        // 30 64 30 is the spot that later checks expect players to be sent back to when a game
        // ends.
        run("alice move 30 64 30");
        expect("alice: /bow setlobbyspawn", "Lobby spawn set.");
    }

    @Test
    void startsWithDefaultsAndStopsRunningGames() throws Exception {
        // use-database: none - no database, the stats need one.
        config("use-database: none\n");
        start();
        File folder = new File(root, "plugins/bcBow");
        expect("bow stats alice", "This needs a database, which is not available.");
        assertFalse(new File(folder, "stats.db").exists());
        readyArena();
        // Texts come from lang/en.yml.
        assertTrue(said("alice").contains("The lobby spawn is not set: use /bow setlobbyspawn."));

        // Defaults: config.yml written, SQLite, arenas from the data file, all modes registered.
        server.stop();
        assertTrue(new File(folder, "config.yml").delete());
        start();
        assertEquals("SQLite", FileConfiguration.load(new File(folder, "config.yml")).getString("use-database"));
        assertTrue(new File(folder, "stats.db").isFile());
        // The wait gives the stats query time to answer before the console's text is read.
        run("bow stats alice", "wait 1");
        assertTrue(said("CONSOLE").contains("No stats found."), "SQLite answers");
        expect("bow listarenas", "Arena #1");
        run("alice join", "bob join");
        expect("alice: /bow addgamemode 1 KillConfirmed 1,2", "Game mode added.");
        expect("alice: /bow addgamemode 1 Infection 1,2", "Game mode added.");
        // Football is not a registered mode, so the plugin names it as unknown.
        expect("alice: /bow addgamemode 1 Football 1,2", "Unknown game mode: Football");
        expect("bow enable 1", "Arena #1 is now enabled.");

        // Disabling bcBow stops the running game and sends its players out.
        expect("alice: /bow creategame 1 TDM", "You joined the TeamDeathmatch game in arena #1.");
        // A five-second start countdown followed by a six-second wait leaves the game running.
        run("bob: /bow join 1", "alice: /bow start 5", "wait 6");
        assertTrue(said("bob").contains("The game has started!"));
        // Bob moves away so that the later position check proves the reset teleported him.
        run("bob move 10 64 10");
        assertTrue(run("look bob").contains("bob at 10.0 64.0 10.0"));
        server.getPluginManager().disablePlugin(server.getPluginManager().getPlugin("bcBow"));
        assertTrue(said("bob").contains("The game is over: Plugin disabled"));
        // Back at 30 64 30 with an empty inventory and no sidebar: the state a player is left in
        // after a game ends.
        expect("look bob", "bob at 30.0 64.0 30.0", "inventory: empty", "sidebar: none");
    }

    @Test
    void createsRenamesSelectsAndRemovesArenas() {
        start();
        run("alice join", "bob join", "alice move 0 64 0");
        expect("alice: /bow create Castle", "Select an area with WorldEdit first.");
        run("alice: /pos1", "alice move 20 70 20", "alice: /pos2");
        expect("alice: /bow create Castle", "Arena #1 created.");
        // Arena names clash regardless of case, so "castle" is refused next to "Castle".
        expect("alice: /bow create castle", "An arena with this name already exists.");
        expect("bow setname Castle Fort", "Arena #1 is now named 'Fort'.");
        expect("bow listarenas", "Arena #1, Fort");
        expect("bow arenainfo fort", "ID: 1", "Name: Fort", "State: Disabled", "Game: Empty");

        // bob has no selection until select gives him the arena's box.
        expect("bob: /bow create Keep", "Select an area with WorldEdit first.");
        // The select command copies arena #1's box, (0,64,0) to (20,70,20), into bob's selection.
        expect("bob: /bow select 1", "The arena's area is now your WorldEdit selection.");
        run("bob move 40 64 40");
        // Setting pos1 at (40,64,40) replaces one corner of the selected box. The box then spans
        // (20,64,20) to (40,70,40), taken as the minimum and maximum on each axis.
        expect("bob: /pos1", "Selection in world: (20, 64, 20) - (40, 70, 40).");
        expect("bob: /bow create Keep", "Arena #2 created.");

        // Arena #2 keeps its id after #1 is deleted.
        expect("bow remove Fort", "Arena #1 deleted.");
        String list = expect("bow listarenas", "Arena #2, Keep");
        assertFalse(list.contains("Arena #1"));
        expect("bow arenainfo 1", "Arena not found.");
    }

    @Test
    void addsListsAndRemovesSpawnsAndSpawnGroups() {
        start();
        arena();
        assertTrue(said("alice").contains("Spawn group 2 added to arena #1."));
        assertTrue(said("alice").contains("Spawn #2 added to spawn group 2."));
        // The addspawn command refuses a position outside the arena's box.
        expect("alice: /bow addspawn 1", "You must stand inside the arena.");
        expect("bow listspawns 1", "Spawn #1: X:5 Y:64 Z:5", "Spawn #2: X:15 Y:64 Z:15", "Spawn group 1 has 2 spawns.");

        // The spawn really goes away, also on disk.
        expect("bow removespawn 1 1", "Spawn #1 removed.");
        // After spawn #1 is removed, the remaining spawn is renumbered #1.
        String left = expect("bow listspawns 1", "Spawn #1: X:15 Y:64 Z:15", "Spawn group 1 has 1 spawns.");
        assertFalse(left.contains("X:5 Y:64 Z:5"));
        // The restart proves that the removal was written to disk.
        restart();
        left = expect("bow listspawns 1", "Spawn #1: X:15 Y:64 Z:15", "Spawn group 1 has 1 spawns.");
        assertFalse(left.contains("X:5 Y:64 Z:5"));

        expect("bow listspawngroups 1", "Spawn group 1 (arena #1): 1 spawns", "Spawn group 2 (arena #1): 2 spawns");
        expect("bow removespawngroup 2", "Spawn group 2 removed.");
        // The trailing space makes the check match group 2 alone and not a longer number starting
        // with 2.
        assertFalse(run("bow listspawngroups").contains("Spawn group 2 "));
        // The newline shows that group 1 is the whole list.
        expect("bow arenainfo 1", "Spawn groups: 1\n");
        expect("bow listspawns 2", "Spawn group 2 does not exist.");
    }

    @Test
    void setsAndShowsFlags() {
        start();
        arena();
        expect("alice: /bow flag 1 maxplayers 8", "Flag MAXPLAYERS set to 8.");
        expect("alice: /bow flag 1 maxplayers many", "'many' is not a valid value for flag MAXPLAYERS.");
        // A location flag takes no typed value: the next left-clicked block sets it.
        expect("alice: /bow flag 1 ctfflag_red", "Left-click a block to set flag CTFFLAG_RED, or click the air to cancel.");
        expect("alice leftclick 10 64 12", "Flag CTFFLAG_RED set to X:10 Y:64 Z:12.");
        // An unset location flag shows null, and FEE is printed with two decimals.
        expect("bow flags 1", "Flags:", "MAXPLAYERS: 8", "CTFFLAG_RED: X:10 Y:64 Z:12", "CTFFLAG_BLUE: null",
                "OITC_LIFES: 5", "FEE: 0.00");
        expect("bow help flags", "Available flags:", "MAXTIME - Game length in seconds.",
                "LMS_LIFES - Lives in Last Man Standing.");
    }

    @Test
    void addsAndRemovesGameModes() {
        start();
        arena();
        expect("alice: /bow addgamemode 1 TeamDeathmatch 1,2", "Game mode added.");
        // CaptureTheFlag is added even though it is not ready yet.
        expect("alice: /bow addgamemode 1 CaptureTheFlag 1,2",
                "Game mode added, but it is not ready yet (spawns or flags missing).");
        expect("bow arenainfo 1", "TDM", "CTF");
        expect("bow removegamemode 1 CaptureTheFlag", "Game mode CaptureTheFlag removed.");
        // The newline shows that CTF no longer follows TDM.
        expect("bow arenainfo 1", "Game modes: TDM\n");
        expect("bow removegamemode 1 CTF", "Unknown game mode: CTF");
        // Removing a spawn group drops the modes on it, which stop listening: a new mode hands
        // out the only kit.
        expect("bow removespawngroup 2", "Spawn group 2 removed.");
        expect("bow arenainfo 1", "Game modes: \n");
        // Builds spawn group 3 with two spawns and a fresh TeamDeathmatch on groups 1 and 3, then
        // joins alice.
        run("alice move 10 64 5", "alice: /bow addspawngroup 1", "alice: /bow addspawn 3", "alice move 10 64 15",
                "alice: /bow addspawn 3", "alice: /bow addgamemode 1 TeamDeathmatch 1,3", "alice: /bow setlobbyspawn",
                "alice: /bow enable 1", "alice: /bow join 1");
        // A split with limit -1 yields one more piece than there are matches: "a BOW x1 b" gives 2
        // pieces, so 1 kit. More than one kit would mean the dropped mode still listens.
        assertEquals(1, run("look alice").split("BOW x1", -1).length - 1);
    }

    @Test
    void lobbySpawnGatesEnablingAndWarnsAdmins() {
        start();
        // Carol loses the admin permission and leaves, so her next join takes the non-admin path.
        run("carol join", "carol revoke bcbow.admin.setlobby", "carol quit");
        arena();
        assertTrue(said("alice").contains("The lobby spawn is not set: use /bow setlobbyspawn."));
        expect("alice: /bow addgamemode 1 TeamDeathmatch 1,2", "Game mode added.");
        // Enabling the arena is refused until the lobby spawn is set.
        expect("bow enable 1", "The lobby spawn is not set: use /bow setlobbyspawn.");
        assertFalse(run("carol join").contains("lobby spawn"), "only admins are warned");
        expect("bow arenainfo 1", "Winner spawn: X:30 Y:64 Z:30", "State: Disabled");

        run("alice move 31 64 32");
        expect("alice: /bow setlobbyspawn", "Lobby spawn set.");
        expect("bow enable 1", "Arena #1 is now enabled.");
        expect("bow enable 1", "The arena is already enabled.");
        expect("bow arenainfo 1", "State: Enabled");
        expect("bow disable 1", "Arena #1 is now disabled.");
        expect("bow disable 1", "The arena is already disabled.");
        // Once the lobby spawn is set, a joining player gets no warning.
        assertFalse(run("dave join").contains("lobby spawn"));
    }

    @Test
    void savesReloadsAndKeepsArenasOverARestart() throws Exception {
        start();
        readyArena();
        expect("alice: /bow flag 1 maxtime 120", "Flag MAXTIME set to 120.");
        expect("bow setname 1 Castle", "Arena #1 is now named 'Castle'.");
        expect("bow enable 1", "Arena #1 is now enabled.");
        run("alice move 50 64 50", "alice: /pos1", "alice move 60 64 60", "alice: /pos2");
        // Arena #2 is created and deleted so that the restart can show the deletion persisted.
        expect("alice: /bow create Other", "Arena #2 created.");
        expect("bow remove Other", "Arena #2 deleted.");
        expect("bow save", "All arenas saved.");
        expect("bow save Castle", "Arena #1 saved.");

        // reload reads what is on disk.
        File data = new File(root, "plugins/bcBow/data.yml");
        FileConfiguration yaml = FileConfiguration.load(data);
        assertEquals(120, yaml.getInt("arenas.1.flags_int.MAXTIME"));
        String text = Files.readString(data.toPath());
        // Edits MAXTIME on disk from 120 to 90, which the reload of arena #1 must pick up.
        Files.writeString(data.toPath(), text.replace("MAXTIME: 120", "MAXTIME: 90"));
        expect("bow reload 1", "Arena #1 reloaded.");
        expect("bow flags 1", "MAXTIME: 90");
        // The full reload follows the single reload, so the game below would reveal modes
        // registered twice.
        expect("bow reload", "All arenas reloaded.");
        // A game after the reloads runs on the reloaded arena's modes alone.
        String play = run("alice: /bow join Castle", "bob: /bow join Castle", "alice: /bow start 5", "wait 6",
                "alice shoot bob", "look alice");
        // The played game must log no SEVERE errors and hand alice exactly one bow.
        assertFalse(play.contains("SEVERE"), play);
        assertEquals(1, play.split("BOW x1", -1).length - 1, play);
        // alice's team, picked at random, has the kill
        boolean blue = play.contains("helmet: WOOL(BLUE)");
        has(play, (blue ? "Blue" : "Red") + ": 1", (blue ? "Red" : "Blue") + ": 0");

        // After the restart, arena #1 keeps its name, modes, state, MAXTIME of 90 and spawn
        // groups, and arena #2 stays gone.
        restart();
        String list = expect("bow listarenas", "Arena #1, Castle");
        assertFalse(list.contains("Arena #2"));
        expect("bow arenainfo 1", "Spawn groups: 1, 2", "Game modes: TDM", "State: Enabled", "Winner spawn: X:30 Y:64 Z:30");
        expect("bow flags 1", "MAXTIME: 90");
        expect("bow listspawngroups 1", "Spawn group 1 (arena #1): 2 spawns", "Spawn group 2 (arena #1): 2 spawns");
        // No lobby warning on join means the lobby spawn survived the restart.
        assertFalse(run("alice join").contains("lobby spawn"), "the lobby spawn was kept");
        run("bob join");
        expect("alice: /bow join Castle", "You joined the TeamDeathmatch game in arena #1.");
    }
}

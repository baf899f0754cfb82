/*
 * Checks bcBow's setup rules end to end: each test starts the server, usually builds arena 1 with
 * arena(), then feeds player and console lines to the console and matches the printed text. Flags,
 * spawn groups and game modes are set through commands only, so each check depends on the state
 * left by the lines before it. The data and config tests write their YAML into the plug-in folder
 * before start(), because the plug-in reads those files when it starts.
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
 * The rules the setup jobs rest on: flag values, when a game mode is ready, the command checks,
 * the upgrade of old data files and the flag defaults from config.yml.
 */
class RulesTest extends ServerTestBase {

    private void refused(String flag, String value) {
        // The message shows the flag upper-cased however it was typed, so the expected text
        // upper-cases the given name too.
        expect("alice: /bow flag 1 " + flag + " " + value, "'" + value + "' is not a valid value for flag " + flag.toUpperCase() + ".");
    }

    @Test
    void flagValuesAreCheckedPerKind() {
        start();
        arena();
        // Money: 0 or more, decimals allowed.
        refused("fee", "-1");
        refused("fee", "lots");
        // Money values are printed with two decimals, so 2.5 comes back as 2.50.
        expect("alice: /bow flag 1 fee 2.5", "Flag FEE set to 2.50.");
        // With no value at all the check receives null, and the refusal prints it literally as
        // 'null'.
        expect("alice: /bow flag 1 fee", "'null' is not a valid value for flag FEE.");
        // Player counts and autostart: at least 2.
        refused("minplayers", "1");
        // Flag names are matched regardless of case: MinPlayers is accepted as MINPLAYERS.
        expect("alice: /bow flag 1 MinPlayers 3", "Flag MINPLAYERS set to 3.");
        // Game time: at least 30 seconds.
        refused("maxtime", "29");
        expect("alice: /bow flag 1 maxtime 30", "Flag MAXTIME set to 30.");
        // Kills, captures, bullets, LMS lives: at least 1.
        refused("killstowinffa", "0");
        expect("alice: /bow flag 1 killstowinffa 1", "Flag KILLSTOWINFFA set to 1.");
        // OITC lives and the end time may be 0, not less.
        refused("oitc_lifes", "-1");
        expect("alice: /bow flag 1 oitc_lifes 0", "Flag OITC_LIFES set to 0.");
        refused("end_time", "-1");
        expect("alice: /bow flag 1 end_time 0", "Flag END_TIME set to 0.");
        // An unknown flag gets its own message instead of the value refusal.
        expect("alice: /bow flag 1 speed 3", "Unknown flag. /bow help flags lists them.");
        // A CTF flag must lie in the arena; a click into the air cancels.
        run("alice: /bow flag 1 ctfflag_blue");
        // The arena runs from x 0 to 20, so x 21 lies one block outside and the location is
        // refused.
        expect("alice leftclick 21 64 5", "'X:21 Y:64 Z:5' is not a valid value for flag CTFFLAG_BLUE.");
        run("alice: /bow flag 1 ctfflag_blue");
        expect("alice leftclick air", "Cancelled.");
        // (20,70,20) is the arena's own max corner and would be valid, so nothing being set proves
        // the cancel ended the pending flag selection.
        run("alice leftclick 20 70 20");
        assertFalse(said("alice").contains("Flag CTFFLAG_BLUE set to X:20"), "the cancelled click sets nothing");

        // The listing holds only accepted values; CTFFLAG_BLUE stays null because both of its
        // clicks failed.
        expect("bow flags 1", "FEE: 2.50", "MINPLAYERS: 3", "MAXTIME: 30", "KILLSTOWINFFA: 1", "OITC_LIFES: 0",
                "END_TIME: 0", "CTFFLAG_BLUE: null");
    }

    @Test
    void gameModesAreReadyWithEnoughSpawnGroupsAndFlags() {
        start();
        arena();
        // The new group gets key 3, since groups 1 and 2 exist, and holds one spawn at (10,64,10).
        run("alice move 10 64 10", "alice: /bow addspawngroup 1", "alice: /bow addspawn 3");
        String notReady = "Game mode added, but it is not ready yet";
        // FFA, OITC and LMS need 4 spawns over all their groups.
        for (String mode : new String[]{"FreeForAll", "OneInTheChamber", "LastManStanding"}) {
            // Groups 1 and 3 give 2 + 1 = 3 spawns, one short of 4; groups 1 and 2 give 4.
            expect("alice: /bow addgamemode 1 " + mode + " 1,3", notReady);
            expect("alice: /bow addgamemode 1 " + mode + " 1,2", "Game mode added.");
        }
        // Team modes need 2 groups of at least 2 spawns each.
        for (String mode : new String[]{"TeamDeathmatch", "KillConfirmed", "Infection"}) {
            // One group is too few; in 1,3 the second group has only one spawn.
            expect("alice: /bow addgamemode 1 " + mode + " 1", notReady);
            expect("alice: /bow addgamemode 1 " + mode + " 1,3", notReady);
            expect("alice: /bow addgamemode 1 " + mode + " 1,2", "Game mode added.");
        }
        // CTF also needs both flags.
        expect("alice: /bow addgamemode 1 CaptureTheFlag 1,2", notReady);
        // Only the blue flag is placed here, inside the arena, so the mode is still not ready at
        // the next check.
        run("alice: /bow flag 1 ctfflag_blue", "alice leftclick 2 64 2", "alice: /bow flag 1 ctfflag_red");
        expect("alice: /bow addgamemode 1 CaptureTheFlag 1,2", notReady);
        run("alice leftclick 18 64 18");
        expect("alice: /bow addgamemode 1 CaptureTheFlag 1,2", "Game mode added.");
        // Only the arena's own groups count.
        run("alice move 40 64 40", "alice: /pos1", "alice move 50 64 50", "alice: /pos2", "alice: /bow create");
        expect("alice: /bow addgamemode 2 FreeForAll 1", "Spawn group 1 does not exist.");

        // Enabling needs a ready mode; losing a group drops its modes and may disable the arena.
        run("alice: /bow setlobbyspawn");
        // Group keys are counted across all arenas: 1 to 3 are taken, so arena 2's first group is
        // 4.
        expect("alice: /bow addspawngroup 2", "Spawn group 4 added to arena #2.");
        expect("alice: /bow addgamemode 2 TeamDeathmatch 4", notReady);
        // Arena 2's only mode uses group 4, which has no spawns, so it has no ready mode.
        expect("bow enable 2", "The arena is not ready: it needs a game mode that is ready.");
        expect("bow enable 1", "Arena #1 is now enabled.");
        // Every mode of arena 1 uses group 1, so removing it leaves no ready mode and the arena is
        // disabled before the removal is reported.
        expect("bow removespawngroup 1", "Arena #1 is now disabled.", "Spawn group 1 removed.");
        expect("bow arenainfo 1", "Game modes: \n");
    }

    @Test
    void commandExecutorChecksArgumentsSenderAndPermission() {
        start();
        arena();
        // One argument too few and one too many both answer with the usage line.
        expect("bow setname 1", "Correct usage: /bow setname <name|id> <newName>");
        expect("bow setname 1 a b", "Correct usage: /bow setname <name|id> <newName>");
        // Create needs the sender's selection, so the console is refused.
        expect("bow create Hall", "This command must be executed as a player.");
        expect("bow arenainfo Nowhere", "Arena not found.");
        expect("bow help topics", "/bow <subcommand> [arguments]");
        // The console sees every command; the listing is kept to check a line at the end of the
        // test.
        String list = expect("bow fly", "Unknown command: fly", "Available commands:", "/bow create [name] - ");

        run("alice revoke bcbow.admin.arena.create");
        // The alias /bw reaches the same executor, and the permission check answers before the
        // command runs.
        expect("alice: /bw create Hall", "You don't have permission to do that.");
        assertFalse(run("alice: /bow").contains("/bow create [name]"), "the listing leaves out what alice may not use");
        assertTrue(list.contains("/bow remove <name|id> - Delete an arena."));

        // Arena commands that change the arena are refused while a game is attached.
        run("alice: /bow addgamemode 1 TeamDeathmatch 1,2", "alice: /bow setlobbyspawn", "bow enable 1",
                "bob: /bow join 1");
        // The second player's join attaches a waiting game to arena 1, so removing the arena is
        // refused.
        expect("bow remove 1", "A game is already running or starting there.");
        expect("bow arenainfo 1", "Game: Waiting");
    }

    @Test
    void oldDataFilesAreUpgraded() throws Exception {
        // The data file must exist before start() so the plug-in loads and upgrades it.
        File folder = new File(root, "plugins/bcBow");
        folder.mkdirs();
        String selection = "    arenaSelection: {world: world, min: [0, 64, 0], max: [20, 70, 20]}\n    enabled: false\n";
        // Arena 1 is at version 2 with no END_TIME, OITC, LMS, KC or float flags; arena 2 is at
        // version 3 and lacks only KILLSTOWINKC.
        Files.writeString(new File(folder, "data.yml").toPath(), ""
                + "arenas:\n  __lastKey: 2\n"
                + "  '1':\n    name: Old\n"
                + "    flags_int: {MINPLAYERS: 3, MAXPLAYERS: 10, MAXTIME: 300, AUTOSTART: 2, FLAGCAPTURES: 1,"
                + " KILLSTOWINFFA: 25, KILLSTOWINTDM: 50}\n"
                + "    flags_loc: {}\n    spawngroups: [1]\n" + selection + "    __version: 2\n"
                + "  '2':\n    name: Newer\n"
                + "    flags_int: {MINPLAYERS: 2, MAXPLAYERS: 24, MAXTIME: 600, AUTOSTART: 2, FLAGCAPTURES: 1,"
                + " KILLSTOWINFFA: 25, KILLSTOWINTDM: 50, END_TIME: 15, OITC_BULLETS: 2, OITC_LIFES: 4, LMS_LIFES: 6}\n"
                + "    flags_loc: {}\n    flags_float: {REWARD_KILL: 3.0, REWARD_WIN: 4.0, FEE: 5.0}\n"
                + "    spawngroups: []\n" + selection + "    gamemodes: []\n    __version: 3\n"
                + "other:\n  manager:\n    lastSpawnGroupKey: 1\n    __version: 1\n"
                + "spawngroups:\n  '1':\n    spawns: ['world;5.0;64.0;5.0;0.0;0.0']\n    arena: 1\n    __version: 2\n");
        start();
        expect("bow listarenas", "Arena #1, Old", "Arena #2, Newer");
        // Values already stored, such as MINPLAYERS 3, stay; absent ones appear with the listed
        // values, and KILLSTOWINKC shows 50, the stored KILLSTOWINTDM.
        expect("bow flags 1", "MINPLAYERS: 3", "MAXTIME: 300", "END_TIME: 10", "KILLSTOWINKC: 50", "OITC_BULLETS: 1",
                "OITC_LIFES: 5", "LMS_LIFES: 3", "REWARD_KILL: 0.00", "REWARD_WIN: 0.00", "FEE: 0.00");
        // Values present in the version 3 entry are kept rather than replaced.
        expect("bow flags 2", "END_TIME: 15", "KILLSTOWINKC: 50", "OITC_LIFES: 4", "FEE: 5.00");
        expect("bow arenainfo Old", "Spawn groups: 1");

        // Reading the file back shows the upgrade was written to disk, with both arenas at version
        // 4.
        FileConfiguration data = FileConfiguration.load(new File(folder, "data.yml"));
        assertEquals(4, data.getInt("arenas.1.__version"));
        assertEquals(4, data.getInt("arenas.2.__version"));
        assertEquals(10, data.getInt("arenas.1.flags_int.END_TIME"));
        assertEquals(50, data.getInt("arenas.2.flags_int.KILLSTOWINKC"));
        assertEquals(3, data.getInt("arenas.1.flags_int.MINPLAYERS"));
    }

    @Test
    void oitcLivesComeFromTheirOwnConfigKey() throws Exception {
        // The lives once took the bullets' setting.
        config("OITC:\n  bullets: 3\n");
        start();
        run("alice join", "alice: /pos1", "alice move 5 5 5", "alice: /pos2", "alice: /bow create");
        expect("bow flags 1", "OITC_BULLETS: 3", "OITC_LIFES: 5");
        // Stopping lets the config be rewritten; the restart keeps arena 1 in the data file, so
        // the new arena gets id 2.
        server.stop();
        config("OITC:\n  bullets: 3\n  lifes: 7\n");
        start();
        run("alice join", "alice: /pos1", "alice move 5 5 5", "alice: /pos2", "alice: /bow create");
        expect("bow flags 2", "OITC_BULLETS: 3", "OITC_LIFES: 7");
    }
}

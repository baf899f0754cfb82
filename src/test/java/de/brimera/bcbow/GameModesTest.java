package de.brimera.bcbow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The seven game modes played to their end through the console, then their winner and draw rules.
 */
class GameModesTest extends ServerTestBase {

    /**
     * arena() with the mode on spawn groups 1 and 2, the global lobby spawn, END_TIME 0 and the given
     * flags ("NAME VALUE"), enabled. The first player opens the game with /bow creategame, so the
     * mode is chosen; the others join, and alice starts it (5 s).
     */
    private void play(String mode, String[] flags, String... players) {
        open(mode, flags, players);
        begin();
    }

    /** play() without the start. */
    private void open(String mode, String[] flags, String... players) {
        start();
        arena();
        for (String p : players) {
            if (!p.equals("alice") && !p.equals("bob")) {
                run(p + " join");
            }
        }
        run("alice: /bow addgamemode 1 " + mode + " 1,2", "alice: /bow setlobbyspawn", "alice: /bow flag 1 END_TIME 0");
        for (String f : flags) {
            // a CTF flag ("CTFFLAG_RED X Y Z") is set by a click on the block
            String[] w = f.split(" ", 2);
            boolean ctf = w[0].startsWith("CTF");
            run("alice: /bow flag 1 " + (ctf ? w[0] : f), ctf ? "alice leftclick " + w[1] : "");
        }
        run("alice: /bow enable 1", players[0] + ": /bow creategame 1 " + mode);
        for (int i = 1; i < players.length; i++) {
            run(players[i] + ": /bow join 1");
        }
    }

    /** alice starts the game (5 s). */
    private void begin() {
        String out = run("alice: /bow start 5", "wait 6");
        assertTrue(out.contains("[alice] [Bow] The game has started! Time: "), out);
    }

    private static String[] flags(String... f) {
        return f;
    }

    private void told(String who, String... texts) {
        for (String t : texts) {
            assertTrue(said(who).contains(t), who + " was not told '" + t + "':\n" + said(who));
        }
    }

    /** After the (0 s) stopping phase the players stand at arena 1's winner location, kit taken. */
    private void atWinnerLocation(String... players) {
        run("wait 2");
        for (String p : players) {
            String look = run("look " + p);
            assertTrue(look.contains(p + " at 30.0 64.0 30.0") && look.contains("inventory: empty"), look);
        }
        assertTrue(run("bow arenainfo 1").contains("Game: Empty"));
    }

    /** "Blue" or "Red": the team wool the player wears. */
    private String team(String player) {
        return run("look " + player).contains("Team Blue") ? "Blue" : "Red";
    }

    /** "X Y Z" of the player's position. */
    private String pos(String player) {
        String at = run("look " + player).split(" at ")[1];
        return at.substring(0, at.indexOf(" in "));
    }

    @Test
    void freeForAllIsWonByReachingTheKills() {
        play("FreeForAll", flags("KILLSTOWINFFA 2"), "alice", "bob");
        run("alice shoot bob");
        told("bob", "First blood! alice killed bob.", "alice needs 1 more kills to win!");
        // the knife: 8 damage a hit, the third one is lethal
        run("alice hold 1", "alice hit bob", "alice hit bob");
        assertFalse(said("bob").contains("The game is over"));
        run("alice hit bob");
        told("bob", "alice killed bob.", "The game is over: alice won!", "alice won the game!");
        told("alice", "You got a reward of 10.00.", "You got a reward of 2.00.");
        atWinnerLocation("alice", "bob");
    }

    @Test
    void teamDeathmatchIsWonByTheTeamReachingTheKills() {
        play("TeamDeathmatch", flags("KILLSTOWINTDM 1"), "alice", "bob");
        String team = team("alice");
        assertEquals(team.equals("Blue") ? "Red" : "Blue", team("bob"));
        run("alice shoot bob");
        told("bob", "The game is over: Team " + team.toLowerCase() + " won!", "Team " + team + " won the game!");
        atWinnerLocation("alice", "bob");
    }

    @Test
    void captureTheFlagIsWonByCarryingTheEnemyFlagHome() {
        // the first player is blue, the second red
        play("CaptureTheFlag", flags("CTFFLAG_BLUE 3 64 3", "CTFFLAG_RED 17 64 17"), "alice", "bob");
        told("alice", "Left-click a block to set flag CTFFLAG_BLUE", "Flag CTFFLAG_BLUE set to X:3 Y:64 Z:3.",
                "Flag CTFFLAG_RED set to X:17 Y:64 Z:17.");
        assertTrue(run("look 17 64 17").contains("WOOL(RED)"));
        run("alice move 16 64 16", "alice break 17 64 17");
        told("bob", "alice picked up the Red flag!");
        assertTrue(run("look 17 64 17").contains("AIR"));
        run("alice move 4 64 4", "alice place 3 64 3");
        told("bob", "alice captured the flag of team Red", "The game is over: Team blue won!", "Team Blue won the game!");
        atWinnerLocation("alice", "bob");
        assertTrue(run("look 17 64 17").contains("WOOL(RED)"));
    }

    @Test
    void infectionIsWonByTheZombiesWhenNoHumanIsLeft() {
        open("Infection", flags(), "alice", "bob");
        run("bob: /bow zombie");
        begin();
        told("bob", "You voted to be a zombie.", "bob got infected!");
        String bob = run("look bob");
        assertTrue(bob.contains("0*: DIAMOND_SWORD") && bob.contains("SPEED"), bob);
        run("bob hit alice");
        told("alice", "alice got infected!", "The game is over: Zombies won!", "Zombies won the game!");
        atWinnerLocation("alice", "bob");
        assertTrue(run("look bob").contains("effects: none"), "the zombie's potions outlast the game");
    }

    @Test
    void oneInTheChamberEndsWhenALoserIsOutOfLives() {
        play("OneInTheChamber", flags("OITC_LIFES 2", "OITC_BULLETS 2"), "alice", "bob", "carol");
        run("bob shoot alice");
        // the bow has no Infinity: a shot uses an arrow, a kill gives OITC_BULLETS more
        run("carol shoot bob");
        assertTrue(run("look carol").contains("2: ARROW x3"));
        // bob is knocked out; alice's death by him still costs her a life
        run("carol shoot bob", "carol shoot alice");
        told("alice", "First blood! bob killed alice.", "bob left the game (Left Game).",
                "The game is over: carol is the last player.", "carol won the game!");
        atWinnerLocation("alice", "bob", "carol");
    }

    @Test
    void lastManStandingIsWonByTheLastPlayer() {
        play("LastManStanding", flags("LMS_LIFES 2"), "alice", "bob");
        assertTrue(run("look bob").contains("8: REDSTONE x2 \"Lives\""));
        run("alice shoot bob");
        assertTrue(run("look bob").contains("8: REDSTONE x1 \"Lives\""));
        assertFalse(said("bob").contains("The game is over"));
        run("alice shoot bob");
        told("bob", "The game is over: alice is the last player.", "alice won the game!");
        atWinnerLocation("alice", "bob");
    }

    @Test
    void lastManStandingNamesTheSurvivorWhenTheOtherKillsHimself() {
        play("LastManStanding", flags("LMS_LIFES 1"), "alice", "bob");
        String out = run("bob: /bow suicide");
        assertTrue(out.contains("[alice] [Bow] The game is over: alice is the last player."), out);
    }

    @Test
    void killConfirmedScoresWhenTheTagIsPickedUp() {
        play("KillConfirmed", flags("KILLSTOWINKC 1"), "alice", "bob");
        String team = team("alice");
        String at = pos("bob");
        run("alice shoot bob");
        assertTrue(run("look " + at).contains("WOOL"));
        assertFalse(said("bob").contains("The game is over"));
        run("alice move " + at, "alice pickup");
        told("alice", "Kill confirmed");
        told("bob", "The game is over: Team " + team.toLowerCase() + " won!", "Team " + team + " won the game!");
        atWinnerLocation("alice", "bob");
    }

    // ---- winner and draw rules ----

    @Test
    void teamDeathmatchDrawsOnTimeWhenTiedAndEndsWhenATeamEmpties() {
        play("TeamDeathmatch", flags("MAXTIME 30", "KILLSTOWINTDM 5"), "alice", "bob");
        String out = run("wait 31");
        assertTrue(out.contains("[bob] [Bow] The game is over: Time ran up!") && out.contains("[bob] [Bow] The game ended in a draw."), out);
        atWinnerLocation("alice", "bob");
        // the next game: bob's team empties, the other team, one kill ahead, wins at once
        run("alice: /bow creategame 1 TeamDeathmatch", "bob: /bow join 1");
        begin();
        String team = team("alice");
        run("alice shoot bob");
        out = run("bob: /bow leave");
        assertTrue(out.contains("[alice] [Bow] bob left the game (Left Game).")
                && out.contains("[alice] [Bow] The game is over: Only one team remaining: bob left the game (Left Game)")
                && out.contains("[alice] [Bow] Team " + team + " won the game!"), out);
        atWinnerLocation("alice", "bob");
    }

    @Test
    void captureTheFlagReturnsAKilledCarriersFlagAndBreaksACaptureTieOnKills() {
        play("CaptureTheFlag", flags("CTFFLAG_BLUE 3 64 3", "CTFFLAG_RED 17 64 17", "MAXTIME 30", "FLAGCAPTURES 2"), "alice", "bob");
        assertTrue(run("look bob").contains("Flags to win: 2"));
        run("alice move 16 64 16", "alice break 17 64 17", "bob shoot alice");
        told("alice", "bob returned the Red flag.");
        assertTrue(run("look 17 64 17").contains("WOOL(RED)"));
        assertFalse(run("look alice").contains("WOOL(RED)"));
        // no capture on either side: red has the only kill
        String out = run("wait 31");
        assertTrue(out.contains("[alice] [Bow] The game is over: Time ran up!") && out.contains("[alice] [Bow] Team Red won the game!"), out);
    }

    @Test
    void captureTheFlagCarrierSparesHisTeamAndHisFlagGoesBackWhenHeLeaves() {
        // alice and carol are blue, bob is red
        play("CaptureTheFlag", flags("CTFFLAG_BLUE 3 64 3", "CTFFLAG_RED 17 64 17"), "alice", "bob", "carol");
        run("alice move 16 64 16", "alice break 17 64 17", "carol move 16 64 15");
        for (int i = 0; i < 5; i++) {
            run("alice hit carol");
        }
        assertFalse(said("carol").contains("alice killed carol"), said("carol"));
        assertTrue(run("look carol").contains("health 20"));
        run("alice: /bow leave");
        assertTrue(run("look 17 64 17").contains("WOOL(RED)"));
        assertFalse(said("bob").contains("The game is over"));
    }

    /** The members of a team as gameinfo lists them. */
    private String members(String team) {
        String info = run("bow gameinfo 1");
        int from = info.indexOf("Team " + team + ":");
        int to = info.indexOf("Team ", from + 5);
        return from < 0 ? "" : info.substring(from, to < 0 ? info.length() : to);
    }

    /**
     * Three teams, in the order green, red, blue. A joiner goes to the smallest team; a knife spares
     * a player outside the game; the game ends once only one team has players.
     */
    @ParameterizedTest
    @ValueSource(strings = {"TeamDeathmatch", "KillConfirmed"})
    void teamModesFillTheSmallestTeamAndEndWhenOneTeamHasPlayers(String mode) {
        start();
        arena();
        run("alice move 10 64 5", "alice: /bow addspawngroup 1", "alice: /bow addspawn 3", "alice move 10 64 15",
                "alice: /bow addspawn 3", "alice: /bow addgamemode 1 " + mode + " 1,2,3", "alice: /bow setlobbyspawn",
                "alice: /bow flag 1 END_TIME 0", "alice: /bow enable 1", "alice: /bow creategame 1 " + mode);
        for (String p : new String[]{"bob", "carol", "dave", "erin", "frank"}) {
            run(p + " join", p + ": /bow join 1");
        }
        String blue = members("Blue");
        assertTrue(blue.contains("Players: 2") && members("Red").contains("Players: 2"), blue);
        String leaver = blue.split("- ")[1].split(":")[0];
        run(leaver + ": /bow leave", "gina join", "gina: /bow join 1");
        assertTrue(members("Blue").contains("- gina:"), members("Blue"));
        run("bow stop 1", "wait 2");

        run("alice: /bow creategame 1 " + mode, "bob: /bow join 1");
        begin();
        run("alice hold 1", "carol move 10 64 10", "alice move 10 64 11");
        for (int i = 0; i < 3; i++) {
            run("alice hit carol");
        }
        String carol = run("look carol");
        assertTrue(carol.contains("health 20") && !said("alice").contains("killed carol"), carol);
        String out = run("bob: /bow leave");
        assertTrue(out.contains("[alice] [Bow] The game is over: Only one team remaining: bob left the game (Left Game)"), out);
    }

    @Test
    void freeForAllDrawsOnATieAndALeaverLosesTheRewardForHisKills() {
        play("FreeForAll", flags("KILLSTOWINFFA 5"), "alice", "bob", "carol");
        run("carol shoot bob", "carol: /bow leave", "carol: /bow join 1", "alice shoot bob");
        // carol's kill still counts for the win after her return, but earns no reward
        assertTrue(run("look carol").contains("carol: 1"));
        String out = run("bow stop 1");
        assertTrue(out.contains("[alice] [Bow] The game is over: CONSOLE forced stop")
                && out.contains("[carol] [Bow] The game ended in a draw.")
                && out.contains("[alice] [Bow] You got a reward of 1.00."), out);
        assertFalse(said("carol").contains("reward"));
        atWinnerLocation("alice", "bob", "carol");
    }

    @Test
    void infectionReplacesALeavingLastZombieAndTheHumansWinOnTime() {
        open("Infection", flags("MAXTIME 30"), "alice", "bob", "carol");
        run("carol: /bow zombie");
        begin();
        told("alice", "carol got infected!");
        // the last zombie leaves: one of the two humans is infected and the game goes on
        String out = run("carol: /bow leave");
        assertTrue(out.contains("[carol] [Bow] You left the game (Left Game).")
                && (out.contains("[alice] [Bow] alice got infected!") || out.contains("[alice] [Bow] bob got infected!")), out);
        assertFalse(out.contains("The game is over"));
        // a human may not kill himself, a zombie may
        out = run("alice: /bow suicide", "bob: /bow suicide");
        assertTrue(out.contains("You can't kill yourself now.") && out.contains("killed themselves."), out);
        out = run("wait 31");
        assertTrue(out.contains("[alice] [Bow] The game is over: Time ran up!") && out.contains("[alice] [Bow] Humans won the game!"), out);
        atWinnerLocation("alice", "bob");
    }

    @Test
    void lastManStandingIsWonByKillsNotByStandingLast() {
        play("LastManStanding", flags("LMS_LIFES 1"), "alice", "bob", "carol");
        // with three players the one out of lives leaves, with two the game ends
        String out = run("alice shoot carol");
        assertTrue(out.contains("[alice] [Bow] carol left the game (Left Game)."), out);
        assertTrue(run("look carol").contains("carol at 30.0 64.0 30.0"));
        out = run("bob shoot alice");
        assertTrue(out.contains("[bob] [Bow] The game is over: bob is the last player.")
                && out.contains("[bob] [Bow] The game ended in a draw."), out);
        atWinnerLocation("alice", "bob");
    }

    @Test
    void oneInTheChamberWithUnlimitedLivesEndsOnTime() {
        play("OneInTheChamber", flags("OITC_LIFES 0", "MAXTIME 30"), "alice", "bob");
        run("alice shoot bob", "bob shoot alice", "alice shoot bob", "bob: /bow suicide");
        assertFalse(run("look bob").contains("REDSTONE"));
        told("bob", "You can't kill yourself now.");
        // with unlimited lives a player may join the running game
        run("carol join");
        assertTrue(run("carol: /bow join 1").contains("You joined the OneInTheChamber game in arena #1."));
        assertFalse(said("bob").contains("The game is over"));
        String out = run("wait 31");
        assertTrue(out.contains("[bob] [Bow] The game is over: Time ran up!") && out.contains("[bob] [Bow] alice won the game!"), out);
    }

    @Test
    void killConfirmedDeniedTagDoesNotScoreAndAnEmptiedTeamEndsTheGame() {
        // a team that empties before the start ends the game at once, without a result
        open("KillConfirmed", flags("KILLSTOWINKC 1"), "alice", "bob");
        String out = run("bob: /bow leave");
        assertTrue(out.contains("[alice] [Bow] The game is over: Only one team remaining: bob left the game (Left Game)")
                && !out.contains("draw") && !out.contains("won the game"), out);
        assertTrue(run("look alice").contains("alice at 30.0 64.0 30.0") && run("bow arenainfo 1").contains("Game: Empty"));
        run("alice: /bow creategame 1 KillConfirmed", "bob: /bow join 1");
        begin();
        String at = pos("bob");
        run("alice shoot bob", "bob move " + at, "bob pickup");
        told("bob", "Kill denied");
        assertFalse(run("look " + at).contains("WOOL"));
        out = run("bob: /bow leave");
        assertTrue(out.contains("[alice] [Bow] The game is over: Only one team remaining: bob left the game (Left Game)")
                && out.contains("[alice] [Bow] The game ended in a draw."), out);
        atWinnerLocation("alice", "bob");
    }
}

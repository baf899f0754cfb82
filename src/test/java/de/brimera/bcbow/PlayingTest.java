/*
 * Drives arena 1 through console-style commands given to run(), then checks the replies, the look
 * output of players and blocks, the gameinfo text and the lobby sign text for expected substrings.
 * Most tests first call ffa() for a waiting setup or running() for a game already under way.
 * running() joins alice and bob, starts with 5 s and waits 6 s, so the countdown has passed before
 * the test goes on. The tests under Rules check when a start happens, is refused or is called off,
 * and when a join is refused.
 */
package de.brimera.bcbow;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Playing a game, the lobby sign wall and the rules of Game they rest on.
 */
class PlayingTest extends ServerTestBase {

    /**
     * arena() with FreeForAll on spawn groups 1 and 2, enabled, and the global lobby spawn at
     * (40,64,40), away from arena 1's own winner spawn (30,64,30). Flags are set before the game.
     */
    private void ffa(String... flags) {
        start();
        arena();
        run("alice move 40 64 40");
        ready("FreeForAll", flags);
    }

    /** ffa(flags), alice and bob join, and the game runs after a 5 s start. */
    private void running(String... flags) {
        ffa(flags);
        run("alice: /bow join 1", "bob: /bow join 1", "alice: /bow start 5", "wait 6");
    }

    /**
     * Gameinfo text for arena 1, read for the phase (Waiting, Starting, Running, Stopping) or for
     * "No game found." once the game is gone.
     */
    private String state() {
        return run("bow gameinfo 1");
    }

    @Test
    void join() {
        ffa();
        run("alice: /bow join 1", "bob: /bow join 1");
        has(said("alice"), "You joined the FreeForAll game in arena #1.", "bob joined the game (2/24).");
        has(said("bob"), "You joined the FreeForAll game in arena #1.");
        String look = run("look alice");
        // x and z are each 5 or 15, so either spawn group's point is accepted; (?s) lets .* match
        // across the multi-line look output.
        assertTrue(look.matches("(?s)alice at (5|15)\\.0 64\\.0 (5|15)\\.0 .*"), look);
        has(look, "BOW x1", "IRON_SWORD x1");
    }

    @Test
    void createGameWithMode() {
        ffa();
        run("alice: /bow addgamemode 1 TeamDeathmatch 1,2");
        // An unknown mode name is refused, while the short form TDM on the next line is taken as
        // TeamDeathmatch.
        has(run("alice: /bow creategame 1 XYZ"), "Unknown game mode: XYZ");
        has(run("alice: /bow creategame 1 TDM"), "You joined the TeamDeathmatch game in arena #1.");
        // The second player joins the game's mode, not a random one of the arena's two.
        has(run("bob: /bow join 1"), "You joined the TeamDeathmatch game in arena #1.");
        has(state(), "Mode: TeamDeathmatch", "Players: 2");
    }

    @Test
    void leave() {
        ffa();
        run("alice: /bow join 1", "bob: /bow join 1", "alice: /bow leave");
        has(said("alice"), "You left the game (Left Game).");
        has(said("bob"), "alice left the game (Left Game).");
        // After leaving, alice stands at arena 1's winner spawn (30,64,30), not at the lobby spawn
        // (40,64,40), and her kit and sidebar are gone.
        has(run("look alice"), "alice at 30.0 64.0 30.0", "inventory: empty", "sidebar: none");
        has(state(), "Players: 1");
        has(run("alice: /bow leave"), "You are not in a game.");
    }

    @Test
    void vote() {
        ffa();
        run("alice: /bow join 1", "bob: /bow join 1");
        has(run("alice: /bow vote"), "Thanks for your vote!");
        has(run("alice: /bow vote"), "You have already voted.");
        has(state(), "Game: Waiting");
        // The second vote reaches Autostart (2) with Min_Players (2) in the game.
        run("bob: /bow vote");
        has(state(), "Game: Starting");
        has(run("bob: /bow vote"), "You have already voted.");
    }

    @Test
    void startWithTime() {
        ffa();
        run("alice: /bow join 1");
        // One player is below Min_Players, so even an explicit start is refused.
        has(run("alice: /bow start 5"), "Not enough players.");
        run("bob: /bow join 1", "alice: /bow start 3");
        // Raised to the floor of 5 seconds: one second later 4 are left.
        has(run("wait 1"), "[alice] [Bow] The game starts in 4s.");
        has(run("alice: /bow start 9"), "Countdown changed.");
        has(run("wait 1"), "[bob] [Bow] The game starts in 8s.");
        has(run("wait 8"), "The game has started! Time: 10:00");
        // A start without a time is also refused once the game runs.
        has(run("alice: /bow start"), "A game is already running or starting there.");
    }

    @Test
    void countdownWithoutTime() {
        ffa();
        run("alice: /bow join 1", "bob: /bow join 1", "alice: /bow start");
        // Without a time the countdown is 30 s: 25 s remain after 5, and the last 25 s bring the
        // start.
        String first = run("wait 5");
        has(first, "[alice] [Bow] The game starts in 25s.", "[bob] [Bow] The game starts in 25s.");
        assertFalse(first.contains("has started"), first);
        has(state(), "Game: Starting");
        String rest = run("wait 25");
        has(rest, "starts in 20s.", "starts in 10s.", "starts in 1s.", "[alice] [Bow] The game has started! Time: 10:00");
        has(state(), "Game: Running");
    }

    @Test
    void scoreboard() {
        ffa();
        run("alice: /bow join 1", "bob: /bow join 1");
        // While waiting, the sidebar shows the 0:30 countdown and the default 25 kills to win;
        // after the start and one kill it shows 9:59 of the 10:00 game time.
        has(run("look alice"), "sidebar: FFA 0:30", "Kills to win: 25", "alice: 0", "bob: 0");
        run("alice: /bow start 5", "wait 6", "alice shoot bob");
        has(run("look bob"), "sidebar: FFA 9:59", "alice: 1", "bob: 0");
    }

    @Test
    void stop() {
        running();
        // A forced stop has no winner, so it ends in a draw; the game then stays in Stopping until
        // END_TIME (10 s) is over, and the 11 s wait lets it be removed.
        has(run("bow stop 1"), "[alice] [Bow] The game is over: CONSOLE forced stop", "[bob] [Bow] The game ended in a draw.");
        has(state(), "Game: Stopping");
        has(run("bow stop 1"), "The game is already stopping.");
        run("wait 11");
        has(state(), "No game found.");
        has(run("look bob"), "bob at 30.0 64.0 30.0", "inventory: empty");
        has(run("bob: /bow stop"), "You are not in a game.");
    }

    @Test
    void kick() {
        ffa();
        run("alice: /bow join 1", "bob: /bow join 1", "bow kick bob");
        has(said("bob"), "You were kicked from the game.");
        has(said("alice"), "bob was kicked from the game.");
        has(run("look bob"), "bob at 30.0 64.0 30.0", "inventory: empty");
        has(run("bow kick bob"), "bob is not in a game.");
    }

    @Test
    void suicide() {
        ffa();
        has(run("bob: /bow suicide"), "You are not in a game.");
        run("alice: /bow join 1", "bob: /bow join 1");
        has(run("bob: /bow suicide"), "You can't kill yourself now.");
        run("alice: /bow start 5", "wait 6");
        has(run("bob: /bow suicide"), "[alice] [Bow] bob killed themselves.");
        // The suicide is counted, so bob's entry changes from the 0/0 that gameinfo shows before
        // the start.
        has(state(), "Game: Running", "bob: 0/1");
    }

    @Test
    void gameInfo() {
        ffa();
        has(run("bow gameinfo 1"), "No game found.");
        run("alice: /bow join 1", "bob: /bow join 1");
        has(run("bob: /bow gameinfo"), "Game: Waiting", "Mode: FreeForAll", "Players: 2", "Kills to win: 25", "alice: 0/0");
    }

    @Test
    void protections() {
        running();
        // The block break is cancelled and the stone stays; a move to x=25 is refused and alice
        // keeps her last position (10,64,10).
        has(run("alice break 10 0 10"), "alice's break was cancelled");
        has(run("look 10 0 10"), "STONE at 10 0 10");
        run("alice move 10 64 10");
        has(run("alice move 25 64 10"), "You may not leave the arena.");
        has(run("look alice"), "alice at 10.0 64.0 10.0");
    }

    @Test
    void allowedCommands() {
        running();
        // Without the bypass permission alice is subject to the in-game command filter: /balance
        // is blocked, while /bow commands still pass.
        run("alice revoke bcbow.admin.bypass");
        has(run("alice: /balance"), "You can't use this command in a game.");
        String bow = run("alice: /bow gameinfo");
        has(bow, "Game: Running");
        assertFalse(bow.contains("can't use"), bow);
        // bob keeps the bypass permission.
        has(run("bob: /balance"), "Balance of bob");
    }

    @Test
    void endWithWinner() {
        running("KILLSTOWINFFA 1");
        has(run("alice shoot bob"), "[bob] [Bow] The game is over: alice won!", "[bob] [Bow] alice won the game!");
        // END_TIME (10 s): the players stay in the arena while the game stops.
        run("wait 8");
        has(state(), "Game: Stopping");
        // 8 s into the 10 s END_TIME alice is still in the arena; after 3 more seconds she is at
        // the winner spawn.
        assertFalse(run("look alice").contains("alice at 30.0"));
        run("wait 3");
        has(run("look alice"), "alice at 30.0 64.0 30.0", "inventory: empty", "sidebar: none");
        has(run("look bob"), "bob at 30.0 64.0 30.0");
        has(state(), "No game found.");
    }

    @Test
    void lobbyWall() {
        ffa();
        String wall = run("alice move 40 64 0", "alice: /bow lobbywall");
        // 24 in 0/24 is the default player cap seen in the join messages; each later command's
        // output also carries the redrawn signs, so the wall is checked through those replies.
        has(wall, "| Arena 1         | [Join]", "| Empty           | 0/24");
        has(run("bob: /bow join 1"), "| FreeForAll      | bob", "| Waiting         | 1/24", "0:30");
        // The second sign of the top row is the join sign.
        has(run("alice leftclick 41 64 0"), "[alice] [Bow] You joined the FreeForAll game in arena #1.",
                "| Arena 1         | [Join]          | alice", "2/24");
        // Starting shows the 5 s countdown as 0:05, Running shows the 10:00 game time.
        has(run("alice: /bow start 5"), "| Starting        | 2/24", "0:05");
        has(run("wait 6"), "| Running         | 2/24", "10:00");
    }

    // Rules

    @Test
    void startNeedsVotesAndMinPlayers() {
        ffa("MINPLAYERS 3");
        // carol only joins the server here, so she can be the third game player later.
        run("carol join", "alice: /bow join 1", "bob: /bow join 1", "alice: /bow vote", "bob: /bow vote");
        // Autostart's two votes are in, but only two of three players.
        has(state(), "Game: Waiting");
        // A leaver's vote goes with him.
        run("alice: /bow leave", "alice: /bow join 1");
        has(run("alice: /bow vote"), "Thanks for your vote!");
        // Two of three players: an explicit start also needs MINPLAYERS.
        has(run("alice: /bow start 5"), "Not enough players.");
        run("carol: /bow join 1");
        // carol's join makes three players with two votes in, so the countdown begins without a
        // start command; the 30 s wait covers the default countdown.
        has(state(), "Game: Starting");
        has(run("wait 30"), "[carol] [Bow] The game has started!");
    }

    @Test
    void startCalledOffWhenPlayersLeave() {
        ffa();
        // bob leaves 2 s into a 10 s countdown, which drops the game below two players and cancels
        // the start; the 30 s wait shows no start fires later.
        run("alice: /bow join 1", "bob: /bow join 1", "alice: /bow start 10", "wait 2", "bob: /bow leave");
        has(said("alice"), "The start was cancelled.");
        has(state(), "Game: Waiting", "Players: 1");
        assertFalse(run("wait 30").contains("has started"));
        // A new start needs enough players again and then works.
        run("bob: /bow join 1", "alice: /bow start 5");
        has(run("wait 6"), "[bob] [Bow] The game has started!");
    }

    @Test
    void lastPlayerLeavingEndsTheGame() {
        running();
        // A quit counts as leaving with reason Disconnected; one remaining player does not end a
        // running FreeForAll game.
        run("alice quit");
        has(said("bob"), "alice left the game (Disconnected).");
        has(state(), "Game: Running", "Players: 1");
        run("bob: /bow leave");
        // At once, without the END_TIME phase; nothing holds the arena afterwards.
        has(state(), "No game found.");
        // Saving works right after the game is gone, and bob can open a new game in the arena at
        // once.
        has(run("bow save"), "All arenas saved.");
        has(run("bob: /bow join 1"), "You joined the FreeForAll game in arena #1.");
        has(state(), "Game: Waiting", "Players: 1");
    }

    @Test
    void joinRefused() {
        ffa("MAXPLAYERS 2");
        // Refusals are checked in turn: disabled arena, full game (MAXPLAYERS 2), a player already
        // in the game, and finally a game that alice's stop has put into Stopping.
        run("carol join", "alice: /bow disable 1");
        has(run("carol: /bow join 1"), "This arena is disabled.");
        run("alice: /bow enable 1", "alice: /bow join 1", "bob: /bow join 1");
        has(run("carol: /bow join 1"), "The game is full.");
        has(run("alice: /bow join 1"), "You are already in a game.");
        has(state(), "Players: 2");
        run("bob: /bow leave", "alice: /bow stop");
        // A stopping game takes nobody.
        has(run("carol: /bow join 1"), "You may not join this game now.");
    }
}

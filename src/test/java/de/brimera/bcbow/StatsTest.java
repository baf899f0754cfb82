/*
 * Plays short FreeForAll games through the console and checks what ends up in the stats store and
 * in player balances. ffaGame builds arena 1, makes it ready and lets both players join;
 * recordedGameShowsStats plays one won game and reads the five stats commands, so the SQLite and
 * MySQL tests share one scenario. The MySQL test gives its tables a unique prefix, queries them
 * directly, and drops every table with that prefix in finally, after stopping the server itself.
 * Other tests cover a disabled database, join fees, kill and win rewards, a game stopped during
 * its countdown and a draw on time.
 */
package de.brimera.bcbow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Stats on SQLite, MySQL and without a database, the economy, and the
 * records of a game that never ran and of a draw.
 */
class StatsTest extends ServerTestBase {

    /** arena() with FreeForAll on spawn groups 1 and 2, enabled, flags set; alice and bob join. */
    private void ffaGame(String... flags) {
        arena();
        ready("FreeForAll", flags);
        run("alice: /bow join 1", "bob: /bow join 1");
    }

    /** The four stats commands from the console; their answers come a tick later. */
    private String statsCommands() {
        // The command list holds five stats commands; the closing wait lets their later answers
        // land in the collected output.
        return run("bow stats alice", "bow stats bob", "bow top", "bow gamehistory", "bow achievements alice", "wait 1");
    }

    /**
     * A recorded game: bob kills himself, alice kills bob and wins with KILLSTOWINFFA 1; then the
     * stats commands show it.
     */
    private void recordedGameShowsStats() {
        ffaGame("KILLSTOWINFFA 1", "END_TIME 0");
        // The suicide is a death for the second player but no kill for anyone; the first player's
        // shot then reaches KILLSTOWINFFA 1.
        run("alice: /bow start 5", "wait 6", "bob: /bow suicide", "alice shoot bob", "wait 2");
        String out = statsCommands();
        has(out, "--- Stats of alice ---", "Kills: 1", "Deaths: 0", "Wins: 1", "Draws: 0", "Defeats: 0");
        // Two deaths: the suicide and the shot.
        has(out, "--- Stats of bob ---", "Deaths: 2", "Defeats: 1");
        has(out, "--- Top 5 players, page 1 ---", "Rank 1: alice");
        has(out, "--- Game history, page 1 ---", "1: Arena 1, Players: 2, Mode: FreeForAll");
        has(out, "--- Achievements ---", "Free for All Winner: Win a game of Free for All.");
        // alice: First Kill, First Game and the FFA win; bob's suicide is no kill.
        has(out, "Achievements: 3/18");
        assertFalse(said("bob").contains("First Kill"), said("bob"));
        assertFalse(out.contains("Database error"), out);
    }

    @Test
    void statsOnSQLite() {
        start();
        recordedGameShowsStats();
    }

    @Test
    void statsOnMySQL() throws Exception {
        // A prefix unique to this run keeps its tables apart from other runs and lets the cleanup
        // find them with LIKE.
        String prefix = "t" + System.currentTimeMillis() + "_";
        config("use-database: MySQL\nhost: localhost\nport: 3306\ndatabase: test\nusername: root\npassword: \"\"\n"
                + "prefix: " + prefix + "\n");
        try {
            start();
            recordedGameShowsStats();
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/test", "root", "");
                    Statement st = c.createStatement()) {
                ResultSet rs = st.executeQuery("SELECT winner, stopreason, players FROM " + prefix + "game");
                assertTrue(rs.next());
                assertEquals("alice", rs.getString(1));
                assertEquals("alice won!", rs.getString(2));
                assertEquals(2, rs.getInt(3));
            }
        } finally {
            // Stopping here frees the database before the drops, and the null keeps stopServer
            // from stopping the server again.
            if (server != null) {
                server.stop();
                server = null;
            }
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/test", "root", "");
                    Statement st = c.createStatement();
                    PreparedStatement ps = c.prepareStatement("SELECT table_name FROM information_schema.tables"
                            + " WHERE table_schema = 'test' AND table_name LIKE ?")) {
                List<String> tables = new ArrayList<>();
                ps.setString(1, prefix + "%");
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
                // Table names are collected first, then dropped in a separate loop after the
                // result set has been read.
                for (String t : tables) {
                    st.executeUpdate("DROP TABLE `" + t + "`");
                }
            }
        }
    }

    @Test
    void noDatabase() throws Exception {
        config("use-database: none\n");
        start();
        ffaGame("KILLSTOWINFFA 1");
        run("alice: /bow start 5", "wait 6");
        // The game itself does without: it ends as usual.
        has(run("alice shoot bob"), "alice won the game!");
        String out = statsCommands();
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals
        // the number of refusals, one for each of the five commands.
        assertEquals(5, out.split("This needs a database, which is not available.", -1).length - 1, out);
        assertFalse(new File(root, "plugins/bcBow/stats.db").exists());
    }

    @Test
    void joinFee() {
        start();
        arena();
        // The third player joins the server only; the unchanged balance of 100 shows the fee is
        // charged to the joiner alone.
        run("carol join");
        ready("FreeForAll", "FEE 150");
        // A fee of 150 is more than the starting balance of 100, and no game is created.
        has(run("alice: /bow join 1"), "You don't have enough money to join.");
        has(run("bow gameinfo 1"), "No game found.");
        run("alice: /bow flag 1 FEE 30");
        has(run("alice: /bow join 1"), "You paid a fee of 30.00.", "You joined the FreeForAll game");
        // 100 minus the fee of 30 leaves 70.
        has(run("balance alice"), "Balance of alice: 70.00");
        has(run("balance carol"), "Balance of carol: 100.00");
    }

    @Test
    void killAndWinRewards() {
        start();
        ffaGame("KILLSTOWINFFA 2", "REWARD_KILL 2", "REWARD_WIN 5");
        run("alice: /bow start 5", "wait 6", "alice shoot bob", "bob shoot alice");
        // Nothing is paid before the end.
        has(run("balance alice"), "Balance of alice: 100.00");
        // Winner: 5 for the win plus 2 kills at 2 each gives 9; the loser gets 2 for its one kill.
        has(run("alice shoot bob"), "alice won the game!", "[alice] [Bow] You got a reward of 5.00.",
                "[alice] [Bow] You got a reward of 4.00.", "[bob] [Bow] You got a reward of 2.00.");
        // 100 + 5 + 4 = 109 and 100 + 2 = 102.
        has(run("balance alice"), "Balance of alice: 109.00");
        has(run("balance bob"), "Balance of bob: 102.00");
    }

    // Rules

    @Test
    void stopOfAGameThatNeverRanRecordsNothing() {
        start();
        ffaGame("END_TIME 0");
        // Stopping 2 into a countdown of 10 ends the game before it ever ran.
        run("alice: /bow start 10", "wait 2");
        String stop = run("alice: /bow stop");
        has(stop, "[bob] [Bow] The game is over: alice forced stop");
        assertFalse(stop.contains("draw"), stop);
        // The wait lets any delayed recording happen before the checks that nothing was stored.
        run("wait 2");
        has(run("bow gameinfo 1"), "No game found.");
        String out = run("bow gamehistory", "bow stats alice", "wait 1");
        has(out, "No stats found.");
        assertFalse(out.contains("Game history"), out);
        assertFalse(said("alice").contains("Achievement unlocked"), said("alice"));
    }

    @Test
    void drawWhenTimeRunsOutWithATie() throws Exception {
        start();
        ffaGame("MAXTIME 30");
        run("alice: /bow start 5", "wait 6", "alice shoot bob", "bob shoot alice");
        // One kill each leaves a tie when the 30 second limit runs out, so the game ends as a
        // draw.
        String end = run("wait 30");
        has(end, "[alice] [Bow] The game is over: Time ran up!", "[bob] [Bow] The game ended in a draw.");
        assertFalse(end.contains("won the game"), end);
        // The records are read only after this further wait past the end of the game.
        run("wait 11");
        has(statsCommands(), "Wins: 0", "Draws: 1", "Draw: End a game in a draw.");
        // Without database settings the stats go to stats.db in the plug-in folder, into tables
        // prefixed bow_.
        File db = new File(root, "plugins/bcBow/stats.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
                Statement st = c.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT winner, stopreason, players FROM bow_game");
            assertTrue(rs.next());
            // A draw is stored with no winner, and the single row left shows exactly one game was
            // recorded.
            assertNull(rs.getString(1));
            assertEquals("Time ran up!", rs.getString(2));
            assertEquals(2, rs.getInt(3));
            assertFalse(rs.next());
        }
    }
}

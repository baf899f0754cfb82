/*
 * Writes player statistics, a points ranking, the game history and achievement lists into a
 * command sender's chat. Each public method first checks on the calling thread that a database
 * manager exists and is connected; if not, it sends NOT_AVAILABLE_DATABASE_NEEDED. The actual work
 * runs as an asynchronous scheduler task that runs prepared queries and reads achievement counts
 * from the achievement manager. Player stats and the ranking share one points formula: kills times
 * a kill/death factor clamped to 0.8–1.3, plus each achievement's value times how often it was
 * earned. ValueComparer puts the ranking in descending order of those points.
 */
package de.brimera.bcbow.stats;

import de.bibercraft.bccore.achievement.BCAchievement;
import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.game.GameManager;
import de.brimera.bcbow.io.database.BCBowQuery;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Manager für Statistiken und Statistikfunktionen
 */
public class StatsManager {

    /**
     * Zeigt die Statistiken des Spielers in den Chat
     *
     * @param plugin BCBow
     * @param cs Sender
     * @param of Spielername
     */
    public static void showPlayerStats(final BCBow plugin, final CommandSender cs, final String of) {
        if (plugin.getDbManager() != null && plugin.getDbManager().isConnected()) {
            // The queries run off the main thread, and every reply, including error messages, is
            // sent from inside this task.
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {
                @Override
                public void run() {
                    try {
                        // The player is looked up by name and the UUID string is bound as the only
                        // parameter; the kill count comes from the anzahl column.
                        PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_PLAYER_KILLS);
                        ps.setString(1, plugin.getServer().getOfflinePlayer(of).getUniqueId().toString());

                        ResultSet rs = ps.executeQuery();
                        // The result of next() is not checked before reading, so this query must
                        // return a row.
                        rs.next();
                        int kills = rs.getInt("anzahl");

                        ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_PLAYER_DEATHS);
                        ps.setString(1, plugin.getServer().getOfflinePlayer(of).getUniqueId().toString());
                        rs = ps.executeQuery();
                        rs.next();

                        int deaths = rs.getInt("anzahl");

                        Map<BCAchievement, Integer> achievements = plugin.getAchievementManager().getAchievementCounts(plugin.getServer().getOfflinePlayer(of));
                        // Stats are printed only for players with at least one recorded
                        // achievement. An empty map sends PLAYER_NO_STATS even when kills or
                        // deaths exist.
                        if (!achievements.isEmpty()) {
                            int unlockedAchievements = 0;
                            int achievementPoints = 0;
                            int wins = 0;
                            int draws = 0;
                            // Each key adds one to unlockedAchievements regardless of its count,
                            // and adds value times count to achievementPoints. For example, SNIPER
                            // earned 3 times adds 15 points.
                            for (BCAchievement a : achievements.keySet()) {
                                if (a.getAchievementId().toLowerCase().contains("win_")) {
                                    wins += achievements.get(a);
                                }
                                if (a.equals(Achievement.DRAW)) {
                                    draws += achievements.get(a);
                                }
                                achievementPoints += a.getValue() * achievements.get(a);
                                unlockedAchievements++;
                            }

                            // The games-count query binds the same UUID to both parameters.
                            // Defeats are the games left after wins and draws: 20 games, 6 wins
                            // and 1 draw give 13 defeats.
                            ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_PLAYER_GAMES_COUNT);
                            ps.setString(1, plugin.getServer().getOfflinePlayer(of).getUniqueId().toString());
                            ps.setString(2, plugin.getServer().getOfflinePlayer(of).getUniqueId().toString());
                            rs = ps.executeQuery();
                            rs.next();
                            int defeats = rs.getInt("count") - wins - draws;

                            // With zero deaths and some kills, the float division gives Infinity,
                            // which the clamp below turns into 1.3; with neither it gives NaN,
                            // which the clamp turns into 0.8.
                            float kd = (float) kills / (float) deaths;
                            // kdfactor starts as the raw ratio and is replaced only outside the
                            // 0.8 to 1.3 band.
                            float kdfactor = kd;
                            if (kd > 1.3f) {
                                kdfactor = 1.3f;
                            } else if (kd < 0.8f || Float.isNaN(kd)) {
                                kdfactor = 0.8f;
                            }
                            // Worked example: 12 kills and 8 deaths give kd 1.5, capped to 1.3.
                            // Then 12 × 1.3 = 15.6, plus 20 achievement points, truncates to 35.
                            int points = (int) ((kills * kdfactor) + achievementPoints);

                            cs.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + "--- " + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYER_STATS_OF, of) + " --- ");
                            cs.sendMessage(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.KILLS) + ": " + ChatColor.WHITE + kills);
                            cs.sendMessage(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.DEATHS) + ": " + ChatColor.WHITE + deaths);
                            // This line prints the unclamped ratio with two decimals, so zero
                            // deaths show as Infinity or NaN.
                            cs.sendMessage(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.KD) + ": " + ChatColor.WHITE + new Formatter().format("%.2f", kd));
                            cs.sendMessage(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.WINS) + ": " + ChatColor.WHITE + wins);
                            cs.sendMessage(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.DRAWS) + ": " + ChatColor.WHITE + draws);
                            cs.sendMessage(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.DEFEATS) + ": " + ChatColor.WHITE + defeats);
                            // The total is the length of the achievement manager's known list, so
                            // the line reads as unlocked out of all known.
                            cs.sendMessage(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.UNLOCKED_ACHIEVEMENTS_OF, ChatColor.WHITE + "" + unlockedAchievements, plugin.getAchievementManager().getKnownAchievements().length + ""));
                            cs.sendMessage(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.POINTS) + ": " + ChatColor.WHITE + points);
                        } else {
                            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYER_NO_STATS, cs);
                        }
                    } catch (BCDatabaseException | SQLException ex) {
                        // Both framework and JDBC failures are logged under the GameManager logger
                        // name and reported to the sender as DATABASE_ERROR.
                        Logger.getLogger(GameManager.class.getName()).log(Level.SEVERE, null, ex);
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.DATABASE_ERROR, cs);
                    }
                }
            });
        } else {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_AVAILABLE_DATABASE_NEEDED, cs);
        }
    }

    /**
     * Zeigt die Top-Spieler
     *
     * @param plugin BCBow
     * @param cs Sender
     * @param otherArgs Parameter
     */
    public static void showTopPlayers(final BCBow plugin, final CommandSender cs, final String[] otherArgs) {
        if (plugin.getDbManager() != null && plugin.getDbManager().isConnected()) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Integer> players = new HashMap<>();
                        // Each row carries a killer UUID string and that player's kill count. Rows
                        // with a null killer are skipped, so only players who appear as killers
                        // get ranked.
                        PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_ALL_PLAYER_KILLS_COUNT);
                        ResultSet rs = ps.executeQuery();
                        while (rs.next()) {
                            if (rs.getString("killer") != null) {
                                ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_PLAYER_DEATHS);
                                ps.setString(1, rs.getString("killer"));
                                ResultSet rsDeaths = ps.executeQuery();
                                rsDeaths.next();
                                // The base score is count times the kill/death ratio clamped to
                                // 0.8–1.3. For example, 10 kills and 5 deaths give ratio 2, capped
                                // to 1.3, for a score of 13. 4 kills and 10 deaths give 0.4,
                                // raised to 0.8, for 3.2, which truncates to 3. Zero deaths give
                                // Infinity, which takes the 1.3 branch.
                                players.put(rs.getString("killer"), (int) (rs.getInt("count") * (((float) rs.getInt("count") / (float) rsDeaths.getInt("anzahl") >= 1.3f) ? 1.3f : ((float) rs.getInt("count") / (float) rsDeaths.getInt("anzahl") <= 0.8f) ? 0.8f : (float) rs.getInt("count") / (float) rsDeaths.getInt("anzahl"))));
                            }
                        }
                        // Achievement points are added on top of the kill score. The keys must be
                        // UUID strings, because UUID.fromString parses them here.
                        for (String s : players.keySet()) {
                            Map<BCAchievement, Integer> achievements = plugin.getAchievementManager().getAchievementCounts(plugin.getServer().getOfflinePlayer(UUID.fromString(s)));
                            for (BCAchievement a : achievements.keySet()) {
                                players.put(s, players.get(s) + (a.getValue() * achievements.get(a)));
                            }
                        }

                        // The comparator never returns 0, so keys with equal points are all kept.
                        // However, lookups in sortedMap cannot find keys, so the points shown
                        // below are read back from players.
                        TreeMap<String, Integer> sortedMap = new TreeMap<>(new ValueComparer(players));
                        sortedMap.putAll(players);

                        int page = 1;
                        int showCount = 5;
                        // With one or two arguments, the first sets how many entries are shown,
                        // with a minimum of 1. Input that cannot be parsed keeps the default of 5.
                        if (otherArgs.length == 1 || otherArgs.length == 2) {
                            try {
                                showCount = Integer.parseInt(otherArgs[0]);
                                if (showCount < 1) {
                                    showCount = 1;
                                }
                            } catch (Exception e) {
                            }
                        }

                        // The second argument selects the page, with a minimum of 1; a parse
                        // failure keeps page 1.
                        if (otherArgs.length == 2) {
                            try {
                                page = Integer.parseInt(otherArgs[1]);
                                if (page < 1) {
                                    page = 1;
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Pages are always 15 ranks wide regardless of showCount. A page that
                        // starts beyond the last rank sends NOTHING_FOUND.
                        if ((page - 1) * 15 >= sortedMap.size()) {
                            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.NOTHING_FOUND, cs);
                            return;
                        }

                        cs.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + "--- " + plugin.getMessageHandler().getTextValue(BCBowMessage.TOP_PLAYERS_PAGE, showCount + "", page + "") + " ---");
                        ArrayList<String> keys = new ArrayList<>();
                        keys.addAll(sortedMap.keySet());
                        // Shows at most min(showCount, 15) ranks from the start of the page and
                        // stops at the end of the list. For example, arguments 3 and 2 show ranks
                        // 16 to 18.
                        for (int i = (page - 1) * 15; i < (((page - 1) * 15) + (showCount > 15 ? 15 : showCount)) && i < sortedMap.keySet().size(); i++) {
                            cs.sendMessage(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.RANK) + " " + (i + 1) + ": " + ChatColor.WHITE + plugin.getServer().getOfflinePlayer(UUID.fromString(keys.get(i))).getName() + " (" + players.get(keys.get(i)) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.POINTS) + ")");
                        }
                    } catch (BCDatabaseException | SQLException ex) {
                        // Failures in this method are only logged; the sender receives no message.
                        Logger.getLogger(StatsManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        } else {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_AVAILABLE_DATABASE_NEEDED, cs);
        }
    }

    /**
     * Zeigt die Spielhistorie
     *
     * @param plugin BCBow
     * @param cs Sender
     * @param args Parameter
     */
    public static void showGameHistory(final BCBow plugin, final CommandSender cs, final String[] args) {
        if (plugin.getDbManager() != null && plugin.getDbManager().isConnected()) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {
                @Override
                public void run() {
                    try {
                        int page;
                        // A missing first argument and a non-numeric one both fall back to page 1,
                        // because the catch covers any exception, including an absent index.
                        try {
                            page = Integer.parseInt(args[0]);
                        } catch (Exception e) {
                            page = 1;
                        }
                        // Page 3 gives offset 30, which is bound as the query's only parameter.
                        int offset = (page - 1) * 15;

                        PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_GAME_HISTORY);
                        ps.setInt(1, offset);
                        ResultSet rs = ps.executeQuery();

                        // The rs.next() in the condition already moves to the first row, so that
                        // row is printed before the loop walks through the rest. With no rows, not
                        // even the header is sent.
                        if (rs.next()) {
                            cs.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + "--- " + plugin.getMessageHandler().getTextValue(BCBowMessage.GAMEHISTORY, page + "") + " --- ");
                            cs.sendMessage(ChatColor.AQUA + rs.getString("id") + ": " + ChatColor.WHITE + plugin.getMessageHandler().getTextValue(BCBowMessage.ARENA) + " " + rs.getString("arenaId") + ", " + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, rs.getString("players")) + ", " + plugin.getMessageHandler().getTextValue(BCBowMessage.GAMEMODE, rs.getString("mode")));
                            while (rs.next()) {
                                cs.sendMessage(ChatColor.AQUA + rs.getString("id") + ": " + ChatColor.WHITE + plugin.getMessageHandler().getTextValue(BCBowMessage.ARENA) + " " + rs.getString("arenaId") + ", " + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, rs.getString("players")) + ", " + plugin.getMessageHandler().getTextValue(BCBowMessage.GAMEMODE, rs.getString("mode")));
                            }
                        }
                    } catch (BCDatabaseException | SQLException e) {
                        Logger.getLogger(GameManager.class.getName()).log(Level.SEVERE, null, e);
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.DATABASE_ERROR, cs);
                    }
                }
            });
        } else {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_AVAILABLE_DATABASE_NEEDED, cs);
        }
    }

    /**
     * Zeigt die Errungenschaften an
     *
     * @param plugin BCBow
     * @param cs Sender
     * @param of Spieler
     */
    public static void showAchievements(final BCBow plugin, final CommandSender cs, final String of) {
        if (plugin.getDbManager() != null && plugin.getDbManager().isConnected()) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {
                @Override
                public void run() {
                    try {
                        // The counts are loaded before the header, so if loading fails the sender
                        // gets only the ERROR message.
                        Map<BCAchievement, Integer> achievements = plugin.getAchievementManager().getAchievementCounts(plugin.getServer().getOfflinePlayer(of));
                        cs.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + "--- " + plugin.getMessageHandler().getTextValue(BCBowMessage.ACHIEVEMENTS) + " ---");
                        // Lists every known achievement in the manager's order: green when the
                        // player's map contains it, red otherwise. A count above 1 is appended as
                        // " (xN)", while a single unlock shows no count.
                        for (BCAchievement achievement : plugin.getAchievementManager().getKnownAchievements()) {
                            cs.sendMessage((achievements.containsKey(achievement) ? ChatColor.GREEN : ChatColor.RED) + plugin.getMessageHandler().getTextValue(achievement.getTitle()) + ": " + plugin.getMessageHandler().getTextValue(achievement.getMessage()) + (achievements.containsKey(achievement) ? ((achievements.get(achievement) > 1 ? " (x" + achievements.get(achievement) + ")" : "")) : ""));
                        }
                    } catch (Exception ex) {
                        // Any exception, not just a database one, ends the listing with a generic
                        // ERROR message and prints a stack trace to standard error.
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ERROR, cs);
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_AVAILABLE_DATABASE_NEEDED, cs);
        }
    }

    /**
     * Sorts map keys by their values in descending order
     */
    private static class ValueComparer implements Comparator {

        /**
         * Holds the same players map that is being sorted, so comparisons use that map's current
         * values.
         */
        private Map _data = null;

        public ValueComparer(Map data) {
            _data = data;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Returns 1 when o1 has fewer points, which puts higher values first, and -1
            // otherwise, including ties, so equality is never reported. Both keys must be present
            // in the map, because unboxing a missing value throws NullPointerException.
            int e1 = (Integer) _data.get(o1);
            int e2 = (Integer) _data.get(o2);
            if (e1 < e2) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}

package de.brimera.bcbow.stats;

import de.bibercraft.bccore.utils.StringUtils;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.gamemode.GameMode;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Klasse zum erzeugen, ändern und löschen von Scoreboards
 */
public class ScoreBoardManager {

    private final BCBow plugin;
    private final ScoreboardManager manager;

    public ScoreBoardManager(BCBow plugin) {
        this.plugin = plugin;
        this.manager = Bukkit.getScoreboardManager();
    }

    /**
     * Erzeugt eine Scoreboard für ein Match
     *
     * @param gm Spielmodus
     * @param duration Spielzeit
     * @param killsToWin Kills die für den Sieg benötigt werden
     * @param players Liste der Spieler
     * @return Das Scoreboard
     */
    public Scoreboard newScoreboard(GameMode gm, String duration, int killsToWin, ArrayList<String> players) {

        // Every board has one objective named "kills". All later lookups by that name or by the
        // sidebar slot reach this same objective.
        Scoreboard board = manager.getNewScoreboard();
        Objective objective = board.registerNewObjective("kills", "dummy");
        updateTime(board, gm, duration);
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        // The two-character colour code plus at most 14 characters keeps the entry at 16
        // characters or fewer.
        Score score = objective.getScore(ChatColor.GOLD + StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.KILLS_TO_WIN), 0, 14));
        score.setScore(killsToWin);
        for (String s : players) {
            Score pScore = objective.getScore(s);
            // The score is set to 1 before 0 so the entry is registered with a nonzero value and
            // stays listed at zero kills.
            pScore.setScore(1);
            pScore.setScore(0);

            // Players who are offline when the board is created are not given it here.
            if (plugin.getServer().getPlayer(s) != null) {
                plugin.getServer().getPlayer(s).setScoreboard(board);
            }
        }
        return board;
    }

    /**
     * Erzeugt eine Scoreboard für ein Match
     *
     * @param gm Spielmodus
     * @param duration Spielzeit
     * @param killsToWin Kills die für den Sieg benötigt werden
     * @param players Liste der Spieler
     * @param goalMessage Value die für Sieg benötigt wird, zum Beispiel wenn getötet
     * werden muss
     * @return Das Scoreboard
     */
    public Scoreboard newScoreboard(GameMode gm, String duration, int killsToWin, ArrayList<String> players, BCBowMessage goalMessage) {

        Scoreboard board = manager.getNewScoreboard();
        Objective objective = board.registerNewObjective("kills", "dummy");
        updateTime(board, gm, duration);
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        // With a null message no goal line is added. The player entries are still created.
        if (goalMessage != null) {
            Score score = objective.getScore(ChatColor.GOLD + StringUtils.secSubString(plugin.getMessageHandler().getTextValue(goalMessage), 0, 14));
            score.setScore(killsToWin);
        }
        for (String s : players) {
            Score pScore = objective.getScore(s);
            pScore.setScore(1);
            pScore.setScore(0);

            if (plugin.getServer().getPlayer(s) != null) {
                plugin.getServer().getPlayer(s).setScoreboard(board);
            }
        }
        return board;
    }

    /**
     * Aktualisiert die Zeit
     *
     * @param sb Scoreboard
     * @param gm Spielmodus
     * @param duration Spieldauer
     */
    public void updateTime(Scoreboard sb, GameMode gm, String duration) {
        ChatColor c;
        // Stopping is checked before running, so a game that reports both shows white. Green means
        // running, yellow means starting, and red means none of these.
        if (gm.getArena().getArenaGame().isStopping()) {
            c = ChatColor.WHITE;
        } else if (gm.getArena().getArenaGame().isRunning()) {
            c = ChatColor.GREEN;
        } else if (gm.getArena().getArenaGame().isStarting()) {
            c = ChatColor.YELLOW;
        } else {
            c = ChatColor.RED;
        }
        Objective objective = sb.getObjective("kills");
        // A null or empty duration shows only the mode's short name, with no trailing space.
        if (duration == null || duration.equals("")) {
            objective.setDisplayName(c + gm.getShortName());
        } else {
            objective.setDisplayName(c + gm.getShortName() + " " + duration);
        }
    }

    /**
     * Ändert den Kill-Count für einen Spieler
     *
     * @param sb Scoreboard
     * @param p Spieler
     * @param kills Kills
     */
    public void updateKills(Scoreboard sb, OfflinePlayer p, int kills) {
        // This is the sidebar objective, which newScoreboard sets to the "kills" objective.
        Objective o = sb.getObjective(DisplaySlot.SIDEBAR);
        Score s = o.getScore(p.getName());
        s.setScore(kills);
    }

    /**
     * Entfernt einen Spieler aus einem Scoreboard (z.B. wenn er stirbt)
     *
     * @param sb Scoreboard
     * @param p Spieler
     */
    public void removePlayer(Scoreboard sb, OfflinePlayer p) {
        // A grey, shortened copy of the name keeps the player's kill count on the board while they
        // are out.
        Score score = sb.getObjective("kills").getScore(ChatColor.GRAY + StringUtils.secSubString(p.getName(), 0, 14));
        score.setScore(1);
        // The plain entry's score must be copied before resetScores below removes it.
        score.setScore(sb.getObjective("kills").getScore(p.getName()).getScore());
        sb.resetScores(p.getName());
        if (p instanceof Player) {
            Player player = (Player) p;
            // Only online players get their view switched back to the server's main scoreboard.
            player.setScoreboard(manager.getMainScoreboard());
        }
    }

    /**
     * Fügt einen Spieler wieder hinzu
     *
     * @param sb Scoreboard
     * @param p Spieler
     */
    @SuppressWarnings({"deprecation"})
    public void reAddPlayer(Scoreboard sb, OfflinePlayer p) {
        if (p instanceof Player) {
            Player player = (Player) p;
            player.setScoreboard(sb);
        }
        Score score = sb.getObjective("kills").getScore(p.getName());
        // Raising the score to 1 first registers the entry before it is overwritten with the saved
        // count.
        if (score.getScore() < 1) {
            score.setScore(1);
        }
        // The kill count is restored from the grey entry, and only then is the grey entry removed.
        // Reversing these steps would lose the count.
        score.setScore(sb.getObjective("kills").getScore(ChatColor.GRAY + StringUtils.secSubString(p.getName(), 0, 14)).getScore());
        sb.resetScores(ChatColor.GRAY + StringUtils.secSubString(p.getName(), 0, 14));
    }

    /**
     * Fügt einen neuen Spieler hinzu
     *
     * @param sb Scoreboard
     * @param p Spieler
     */
    @SuppressWarnings("deprecation")
    public void addPlayer(Scoreboard sb, OfflinePlayer p) {
        Score s = sb.getObjective(DisplaySlot.SIDEBAR).getScore(p.getName());
        // Set to 1 and then 0, as in newScoreboard, so a new player is listed at zero kills.
        s.setScore(1);
        s.setScore(0);
        if (p instanceof Player) {
            Player player = (Player) p;
            player.setScoreboard(sb);
        }
    }
}

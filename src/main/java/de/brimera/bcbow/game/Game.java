package de.brimera.bcbow.game;

import de.bibercraft.bccore.achievement.BCAchievement;
import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.arena.Flag;
import de.brimera.bcbow.events.GameStartEvent;
import de.brimera.bcbow.events.GameStartedEvent;
import de.brimera.bcbow.events.GameStopEvent;
import de.brimera.bcbow.events.GameStoppedEvent;
import de.brimera.bcbow.events.PlayerJoinGameEvent;
import de.brimera.bcbow.events.PlayerJoinedGameEvent;
import de.brimera.bcbow.events.PlayerLeftGameEvent;
import de.brimera.bcbow.gamemode.GameMode;
import de.brimera.bcbow.io.database.BCBowQuery;
import de.brimera.bcbow.stats.Achievement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Scoreboard;

/**
 * One game in one arena: its players, votes, scoreboard, countdown and state. A game is waiting,
 * then starting (start countdown), running (MAXTIME countdown) and stopping (END_TIME countdown);
 * at the end of stopping it detaches itself from its arena and from the plugin's game list.
 */
public class Game {

    /**
     * Start countdown length when /bow start or the votes give no time. No flag holds it; the
     * waiting game's countdown shows it on signs and scoreboards.
     */
    private static final int DEFAULT_START_TIME = 30;

    /**
     * Starter recorded in the database when a game starts without a sender.
     */
    private static final String NO_STARTER = "CONSOLE";

    private enum Status {
        WAITING, STARTING, RUNNING, STOPPING
    }

    private final Arena arena;
    private final GameMode mode;
    private final BCBow plugin;

    private final ArrayList<String> players = new ArrayList<>();
    private final ArrayList<String> leftPlayers = new ArrayList<>();
    private final ArrayList<String> votes = new ArrayList<>();
    private final ArrayList<String> zombieVotes = new ArrayList<>();
    /**
     * Everyone who left the game, even if he came back. Their kills are dropped from the mode's
     * kill list only when the game stops, so that no victim's deaths vanish while it runs.
     */
    private final ArrayList<Player> leavers = new ArrayList<>();

    private Scoreboard scoreboard;
    private CountDownTask countDown;
    private Status status = Status.WAITING;
    private String starter = NO_STARTER;

    /**
     * What the GameStopEvent left, kept for the GameStoppedEvent at the end of stopping.
     */
    private String stopReason;
    private String displayedWinner;
    private HashMap<OfflinePlayer, BCAchievement> winners = new HashMap<>();
    private boolean finished = false;

    /**
     * Database bookkeeping. INSERT_GAME runs off the main thread and completes gameId with the
     * generated id (0 if it failed); null means the game's start was not recorded. The rows
     * written at the stop wait for that id. stopRecord is those writes (they run once), kept for
     * a plug-in being disabled before its scheduled writes ran.
     */
    private CompletableFuture<Integer> gameId;
    private Runnable stopRecord;

    public Game(Arena a, GameMode gm, BCBow plugin) {
        this.arena = a;
        this.mode = gm;
        this.plugin = plugin;
        this.countDown = new CountDownTask(plugin, DEFAULT_START_TIME, this);
    }

    public Arena getArena() {
        return arena;
    }

    public GameMode getMode() {
        return mode;
    }

    /**
     * The live list of the names of the players in the game.
     */
    public ArrayList<String> getPlayers() {
        return players;
    }

    /**
     * Names of players who left the game and have not come back.
     */
    public ArrayList<String> getLeftPlayers() {
        return leftPlayers;
    }

    public ArrayList<String> getVotes() {
        return votes;
    }

    /**
     * The live list; Infection removes every name it draws.
     */
    public ArrayList<String> getZombieVotes() {
        return zombieVotes;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    /**
     * The countdown of the current phase. It is never null; while waiting it does not tick.
     */
    public CountDownTask getCountDown() {
        return countDown;
    }

    public boolean isWaiting() {
        return status == Status.WAITING;
    }

    public boolean isStarting() {
        return status == Status.STARTING;
    }

    public boolean isRunning() {
        return status == Status.RUNNING;
    }

    public boolean isStopping() {
        return status == Status.STOPPING;
    }

    /**
     * "starting" starts the start countdown with the default length, "running" is called by the
     * finished start countdown and begins the game.
     */
    public void setStatus(String status, CommandSender sender) {
        switch (status) {
            case "starting":
                setStarting(DEFAULT_START_TIME, sender);
                break;
            case "running":
                beginRunning();
                break;
            default:
                throw new IllegalArgumentException("Unknown game status: " + status);
        }
    }

    /**
     * Starts the start countdown of a waiting game, unless a listener cancels the GameStartEvent.
     */
    public void setStarting(int seconds, CommandSender sender) {
        if (!isWaiting()) {
            return;
        }
        GameStartEvent e = new GameStartEvent(this, seconds, sender);
        callEvent(e);
        if (e.isCancelled()) {
            ArrayList<CommandSender> receivers = convertToCSList(players);
            if (e.getStarter() != null && !receivers.contains(e.getStarter())) {
                receivers.add(e.getStarter());
            }
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.START_CANCELLED, receivers);
            return;
        }
        status = Status.STARTING;
        starter = e.getStarter() == null ? NO_STARTER : e.getStarter().getName();
        newCountDown(e.getCountDownDuration());
        countDown.start();
        plugin.tryUpdateSignWalls();
    }

    /**
     * Called when the start countdown has run out: the game runs for MAXTIME seconds, or for the
     * duration the GameStartedEvent's listeners leave.
     */
    private void beginRunning() {
        if (!isStarting()) {
            return;
        }
        status = Status.RUNNING;
        int maxTime = (Integer) arena.getFlags().get(Flag.MAXTIME);
        // The countdown holds the game time before the event: Infection reads it as the length of
        // the zombies' potions.
        newCountDown(maxTime);
        GameStartedEvent e = new GameStartedEvent(this, maxTime);
        callEvent(e);
        if (finished || !isRunning()) {
            return;
        }
        countDown.setSeconds(e.getDuration());
        countDown.start();
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.START, convertToCSList(players),
                CountDownTask.convertToString(e.getDuration()));
        recordGameStart();
        plugin.tryUpdateSignWalls();
    }

    /**
     * A start vote. Enough votes (AUTOSTART) and players (MINPLAYERS) start a waiting game.
     */
    public void addVote(Player p) {
        if (!votes.contains(p.getName())) {
            votes.add(p.getName());
        }
        checkAutoStart(p);
    }

    public void addZombieVote(Player p) {
        if (!zombieVotes.contains(p.getName())) {
            zombieVotes.add(p.getName());
        }
    }

    private void checkAutoStart(Player p) {
        if (isWaiting() && votes.size() >= (Integer) arena.getFlags().get(Flag.AUTOSTART)
                && players.size() >= (Integer) arena.getFlags().get(Flag.MINPLAYERS)) {
            setStatus("starting", p);
        }
    }

    /**
     * Lets a player join. The mode picks the spawn through the PlayerJoinGameEvent; a cancelled
     * event, a missing spawn or a failed teleport refuses the join and leaves the game as it was.
     */
    public void addPlayer(Player p) {
        PlayerJoinGameEvent e = new PlayerJoinGameEvent(this, p);
        callEvent(e);
        if (e.isCancelled() || e.getSpawn() == null || !p.teleport(e.getSpawn())) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FAILED_JOIN, p);
            return;
        }
        // The name is in the list before the modes hand out kits and build their boards.
        players.add(p.getName());
        leftPlayers.remove(p.getName());
        Double fee = (Double) arena.getFlags().get(Flag.FEE);
        if (plugin.getEconomyHandler().isInit() && fee != null && fee > 0) {
            plugin.getEconomyHandler().withdraw(p, fee, BCBowMessage.FEE_PAID);
        }
        callEvent(new PlayerJoinedGameEvent(this, p));
        if (scoreboard != null) {
            p.setScoreboard(scoreboard);
        }
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.JOINED_GAME, p, mode.getFullName(), arena.getId() + "");
        ArrayList<CommandSender> others = convertToCSList(players);
        others.remove(p);
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYER_JOINED_GAME, others,
                mode.getJoinColor(p) + p.getName() + ChatColor.AQUA, players.size() + "",
                arena.getFlags().get(Flag.MAXPLAYERS) + "");
        checkAutoStart(p);
        plugin.tryUpdateSignWalls();
    }

    /**
     * Takes a player out of the game, e.g. "Left Game", "Player died" or "Disconnected".
     */
    public void removePlayer(Player p, String reason) {
        leave(p, reason, false);
    }

    /**
     * Takes a player out of the game with the reason "Kicked".
     */
    public void kickPlayer(Player p) {
        leave(p, "Kicked", true);
    }

    private void leave(Player p, String reason, boolean kicked) {
        String name = p.getName();
        if (!players.contains(name)) {
            return;
        }
        players.remove(name);
        votes.remove(name);
        zombieVotes.remove(name);
        if (!leftPlayers.contains(name)) {
            leftPlayers.add(name);
        }
        if (kicked) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.PLAYER_KICK_TARGET, p);
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYER_KICK, convertToCSList(players), name);
        } else {
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.LEFT_GAME, p, reason);
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYER_LEFT_GAME, convertToCSList(players), name, reason);
        }
        // A leaver's kills earn no reward and are not recorded: stopGame drops them.
        leavers.add(p);
        // A mode may stop or even finish the game from this event.
        callEvent(new PlayerLeftGameEvent(this, p, reason));
        resetPlayer(p);
        if (!finished) {
            if (players.isEmpty()) {
                stopGame(reason, true);
            } else if (isStarting() && players.size() < (Integer) arena.getFlags().get(Flag.MINPLAYERS)) {
                cancelStart();
            }
        }
        plugin.tryUpdateSignWalls();
    }

    /**
     * Calls off a running start countdown: the game waits again.
     */
    private void cancelStart() {
        status = Status.WAITING;
        newCountDown(DEFAULT_START_TIME);
        if (scoreboard != null) {
            plugin.getScoreBoardManager().updateTime(scoreboard, mode, CountDownTask.convertToString(DEFAULT_START_TIME));
        }
        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.START_CANCELLED, convertToCSList(players));
    }

    /**
     * Stops the game. With now == false a stopping phase of END_TIME seconds follows, in which the
     * game stays attached; with now == true, on a game that is already stopping or when no player
     * is left, the game is finished before this returns.
     */
    public void stopGame(String reason, boolean now) {
        if (finished) {
            return;
        }
        if (isStopping()) {
            if (!plugin.isEnabled() && stopRecord != null) {
                // A plug-in being disabled loses its scheduled tasks: the stop's database writes
                // run now if they have not run yet.
                stopRecord.run();
            }
            finish();
            return;
        }
        for (Player leaver : leavers) {
            mode.removeFromPlayerKills(leaver);
        }
        GameStopEvent e = new GameStopEvent(this, reason);
        callEvent(e);
        if (e.isCancelled() || finished || isStopping()) {
            return;
        }
        boolean wasRunning = isRunning();
        status = Status.STOPPING;
        stopReason = e.getReason();
        displayedWinner = e.getDisplayedWinner();
        winners = e.getWinners();

        ArrayList<CommandSender> all = convertToCSList(players);
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GAME_STOPPED, all, stopReason);
        if (wasRunning) {
            if (displayedWinner != null) {
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.WIN, all, displayedWinner + ChatColor.AQUA);
            } else {
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.DRAW, all);
            }
            // Here and not at the end: GameStoppedEvent clears the mode's kill list.
            payRewards();
            unlockAchievements(e.getWinnerData());
            recordGameStop();
        }

        if (now || players.isEmpty()) {
            finish();
        } else {
            // Callers still use the game after a stop without "now", so even an END_TIME of 0 ends
            // it through the countdown, a second later.
            newCountDown((Integer) arena.getFlags().get(Flag.END_TIME));
            countDown.start();
            plugin.tryUpdateSignWalls();
        }
    }

    /**
     * End of the stopping phase: everyone goes to the winner location, the modes reset through
     * the GameStoppedEvent, and the game leaves its arena and the plugin's list. Runs once.
     */
    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        countDown.cancel();
        for (String name : new ArrayList<>(players)) {
            Player p = plugin.getServer().getPlayer(name);
            if (p != null) {
                resetPlayer(p);
            }
        }
        callEvent(new GameStoppedEvent(this, stopReason, displayedWinner, winners));
        players.clear();
        arena.setArenaGame(null);
        plugin.getGames().remove(this);
        plugin.tryUpdateSignWalls();
    }

    /**
     * Gives a player who leaves or whose game ends the main scoreboard, takes the kit (clear()
     * empties the armour too) and the potion effects, and sends him to the winner location.
     */
    private void resetPlayer(Player p) {
        p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        p.getInventory().clear();
        for (PotionEffect effect : p.getActivePotionEffects()) {
            p.removePotionEffect(effect.getType());
        }
        p.teleport(plugin.getArenaManager().getWinnerLocation(arena));
    }

    /**
     * REWARD_WIN for every winner, REWARD_KILL for every kill of a player still in the game.
     */
    private void payRewards() {
        double winReward = (Double) arena.getFlags().get(Flag.REWARD_WIN);
        if (winReward > 0) {
            for (OfflinePlayer w : winners.keySet()) {
                plugin.giveReward(w, winReward, BCBowMessage.REWARD_GOT);
            }
        }
        double killReward = (Double) arena.getFlags().get(Flag.REWARD_KILL);
        if (killReward > 0) {
            for (String name : players) {
                int kills = mode.getNumberOfKills(name);
                if (kills > 0) {
                    plugin.giveReward(plugin.getServer().getOfflinePlayer(name), killReward * kills, BCBowMessage.REWARD_GOT);
                }
            }
        }
    }

    /**
     * The winners' achievements, DRAW when nobody won, and FIRST_GAME for everyone still in the
     * game. Unlocking schedules a task, which a plugin being disabled may not do.
     */
    private void unlockAchievements(HashMap<OfflinePlayer, String> winnerData) {
        if (!plugin.isEnabled()) {
            return;
        }
        for (OfflinePlayer w : winners.keySet()) {
            BCAchievement a = winners.get(w);
            if (a != null) {
                if (winnerData.get(w) != null) {
                    plugin.unlockAchievement(a, w, winnerData.get(w));
                } else {
                    plugin.unlockAchievement(a, w);
                }
            }
        }
        for (String name : players) {
            OfflinePlayer op = plugin.getServer().getOfflinePlayer(name);
            if (displayedWinner == null) {
                plugin.unlockAchievement(Achievement.DRAW, op);
            }
            plugin.unlockAchievement(Achievement.FIRST_GAME, op);
        }
    }

    private boolean databaseReady() {
        return plugin.getDbManager() != null && plugin.getDbManager().isConnected();
    }

    /**
     * INSERT_GAME when the game begins running; its generated key is the game id.
     */
    private void recordGameStart() {
        if (!databaseReady()) {
            return;
        }
        final int arenaId = arena.getId();
        final String modeName = mode.getFullName();
        final String starterName = starter;
        final int count = players.size();
        final CompletableFuture<Integer> id = new CompletableFuture<>();
        gameId = id;
        runDatabaseTask(() -> {
            int key = 0;
            try (PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.INSERT_GAME)) {
                ps.setInt(1, arenaId);
                ps.setString(2, modeName);
                ps.setString(3, starterName);
                ps.setInt(4, count);
                ps.executeUpdate();
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    if (rs.next()) {
                        key = rs.getInt(1);
                    }
                }
            } catch (BCDatabaseException | SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, BCBow.PREFIX + "Failed to record the game", ex);
            }
            id.complete(key);
        });
    }

    /**
     * INSERT_KILL for every kill (player UUIDs, null for none) and UPDATE_GAME with winner, reason
     * and the number of players who took part, written once, after INSERT_GAME.
     */
    private void recordGameStop() {
        if (gameId == null || !databaseReady()) {
            return;
        }
        final ArrayList<String[]> kills = new ArrayList<>();
        for (String[] kill : mode.getPlayerKills()) {
            kills.add(new String[]{uuidOf(kill[0]), uuidOf(kill[1])});
        }
        final String winner = displayedWinner == null ? null : cut(ChatColor.stripColor(displayedWinner), 16);
        final String reason = cut(stopReason, 128);
        final int count = players.size() + leftPlayers.size();
        final CompletableFuture<Integer> insert = gameId;
        final AtomicBoolean written = new AtomicBoolean(false);
        final Runnable record = () -> {
            int id = insert.getNow(0);
            if (id <= 0 || !written.compareAndSet(false, true)) {
                return;
            }
            try {
                for (String[] kill : kills) {
                    try (PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.INSERT_KILL)) {
                        setStringOrNull(ps, 1, kill[0]);
                        setStringOrNull(ps, 2, kill[1]);
                        ps.setInt(3, id);
                        ps.executeUpdate();
                    }
                }
                try (PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.UPDATE_GAME)) {
                    setStringOrNull(ps, 1, winner);
                    setStringOrNull(ps, 2, reason);
                    ps.setInt(3, count);
                    ps.setInt(4, id);
                    ps.executeUpdate();
                }
            } catch (BCDatabaseException | SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, BCBow.PREFIX + "Failed to record the game's end", ex);
            }
        };
        stopRecord = record;
        // As soon as the id is known, which may be now or when the insert completes.
        insert.thenRun(() -> runDatabaseTask(record));
    }

    /**
     * Off the main thread, like the stats queries; a plugin being disabled may not schedule, so
     * then it runs at once.
     */
    private void runDatabaseTask(Runnable task) {
        if (plugin.isEnabled()) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, task);
        } else {
            task.run();
        }
    }

    private String uuidOf(String name) {
        return name == null ? null : plugin.getServer().getOfflinePlayer(name).getUniqueId().toString();
    }

    private static String cut(String s, int length) {
        return s == null || s.length() <= length ? s : s.substring(0, length);
    }

    private static void setStringOrNull(PreparedStatement ps, int index, String value) throws SQLException {
        if (value == null) {
            ps.setNull(index, Types.VARCHAR);
        } else {
            ps.setString(index, value);
        }
    }

    /**
     * Replaces the current countdown with a new one of the given length, which is not started.
     */
    private void newCountDown(int seconds) {
        countDown.cancel();
        countDown = new CountDownTask(plugin, seconds, this);
    }

    private void callEvent(Event e) {
        plugin.getServer().getPluginManager().callEvent(e);
    }

    /**
     * Turns player names into the online players among them, as the message handler's list
     * methods take them. Offline names are skipped.
     */
    public static ArrayList<CommandSender> convertToCSList(ArrayList<String> names) {
        ArrayList<CommandSender> list = new ArrayList<>();
        for (String name : names) {
            Player p = Bukkit.getPlayer(name);
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

}

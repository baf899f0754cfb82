/*
 * Starts the bow minigame plugin and holds its shared services. onEnable checks the core API
 * level, then sets up the command executor, an optional SQLite or MySQL store with its achievement
 * manager, the arena manager, the game modes, the scoreboard, the economy, the saved arenas and
 * optional sign walls, and finally registers for events. Other classes reach these services
 * through the getters, and onDisable stops every game in the shared games list. Setting an arena
 * flag takes two steps: addInteraction stores a pending request per player name, and
 * onPlayerClickEvent completes it with the clicked block's location or drops it on an air click.
 */
package de.brimera.bcbow;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.achievement.BCAchievement;
import de.bibercraft.bccore.achievement.BCAchievementManager;
import de.bibercraft.bccore.command.BCCommand;
import de.bibercraft.bccore.io.database.BCDatabaseIO;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlClassIO;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlIOException;
import de.bibercraft.bccore.message.BCMessageHandler;
import de.bibercraft.bccore.utils.LocationConverter;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.arena.ArenaManager;
import de.brimera.bcbow.game.Game;
import de.brimera.bcbow.gamemode.CaptureTheFlag;
import de.brimera.bcbow.gamemode.Confirmed;
import de.brimera.bcbow.gamemode.FreeForAll;
import de.brimera.bcbow.gamemode.GameMode;
import de.brimera.bcbow.gamemode.GameModeController;
import de.brimera.bcbow.gamemode.Infection;
import de.brimera.bcbow.gamemode.LastManStanding;
import de.brimera.bcbow.gamemode.OneInTheChamber;
import de.brimera.bcbow.gamemode.TeamDeathmatch;
import de.brimera.bcbow.io.GameModeSerializer;
import de.brimera.bcbow.io.database.BCBowMySQLDatabaseIO;
import de.brimera.bcbow.io.database.BCBowSQLiteDatabaseIO;
import de.brimera.bcbow.signwalls.BCBowSignWallManager;
import de.brimera.bcbow.stats.ScoreBoardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class BCBow extends BCCore implements Listener {

    private static final Logger logger = Logger.getLogger("Minecraft");
    /**
     * Prefix for log and chat messages.
     */
    public static final String PREFIX = "[Bow] ";
    /**
     * Lowest core API level accepted by initCore; below it onEnable disables the plugin and sets
     * nothing else up.
     */
    private static final int MIN_CORE_API_VERSION = 6;
    /**
     * Stays null when the database is set to none, the SQLibrary plugin is absent, the setting is
     * unknown or the connection fails.
     */
    private BCDatabaseIO dbManager;
    private ArenaManager arenaManager;
    private GameModeController gmc;
    private ScoreBoardManager sbm;
    private ArrayList<Game> games;
    /**
     * Pending location-click requests keyed by player name; each array holds the flag name at
     * index 0 and the arena id at index 1, as read by onPlayerClickEvent.
     */
    private HashMap<String, Object[]> interactions;
    /**
     * Null unless the bcsignwalls plugin is both loaded and enabled at startup.
     */
    private BCBowSignWallManager swm;
    /**
     * Set only together with dbManager, so it is null whenever the database is off.
     */
    private BCAchievementManager achievementManager;
    private EconomyHandler econHandler;

    @Override
    public void onEnable() {

        // On failure the method returns before any field is set, which is why onDisable has to
        // cope with a null games list.
        if (!initCore("bcBow", new BCMessageHandler(this,
                        getConfig().getString("language", "en"),
                        PREFIX, ChatColor.GOLD, ChatColor.AQUA,
                        ChatColor.GREEN, ChatColor.RED, ChatColor.AQUA), MIN_CORE_API_VERSION)) {

            logger.log(Level.WARNING, PREFIX + "Error: Could not load plugin."
                    + " A newer version of bcCore is needed. (at least {0})", MIN_CORE_API_VERSION);

            getServer().getPluginManager().disablePlugin(this);
            return;

        }

        this.setCommandExecutor(new BCBowCommandExecutor(this, new BCCommand[][]{BCBowCommand.values()}));

        // The setting defaults to SQLite and is compared case-insensitively, so "none" skips all
        // database setup and both "MySQL" and "mysql" select the MySQL branch; any other value
        // only logs a warning.
        if (!getConfig().getString("use-database", "SQLite").equalsIgnoreCase("none")) {
            if (getServer().getPluginManager().getPlugin("SQLibrary") != null) {
                if (getConfig().getString("use-database", "SQLite").equalsIgnoreCase("sqlite")) {
                    try {
                        BCBowSQLiteDatabaseIO db = new BCBowSQLiteDatabaseIO(this);
                        dbManager = db;
                        achievementManager = db.getAchievementManager();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Failed to establish database connection - disabling it. Error was: {0}", e.getMessage());
                    }
                } else if (getConfig().getString("use-database", "SQLite").equalsIgnoreCase("mysql")) {
                    try {
                        BCBowMySQLDatabaseIO db = new BCBowMySQLDatabaseIO(this);
                        dbManager = db;
                        achievementManager = db.getAchievementManager();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Failed to establish database connection - disabling it. Error was: {0}", e.getMessage());
                    }
                } else {
                    logger.warning(PREFIX + "Failed to read database configuration - disabling database features.");
                }
            } else {
                logger.info(PREFIX + "SQLibrary plugin not found - disabling database features.");
            }
        }

        games = new ArrayList<>();

        // If any ArenaManager records exist, the one stored under the key "manager" is loaded;
        // with none, or on a read error, a fresh empty manager is used instead.
        try {
            if (BCYamlClassIO.getNewInstance(this, ArenaManager.class).loadAll().length > 0) {
                arenaManager = (ArenaManager) BCYamlClassIO.getNewInstance(this, ArenaManager.class).load("manager");
            } else {
                arenaManager = new ArenaManager(this);
            }
        } catch (BCYamlIOException ex) {
            logger.log(Level.WARNING, PREFIX + "Failed to load manager data!  Error was: {0}", ex.getMessage());
            arenaManager = new ArenaManager(this);
        }

        gmc = GameModeController.getInstance(this);

        gmc.registerGameMode(FreeForAll.class, "FreeForAll");
        gmc.registerGameMode(TeamDeathmatch.class, "TeamDeathmatch");
        gmc.registerGameMode(CaptureTheFlag.class, "CaptureTheFlag");
        gmc.registerGameMode(Infection.class, "Infection");
        gmc.registerGameMode(OneInTheChamber.class, "OneInTheChamber");
        gmc.registerGameMode(LastManStanding.class, "LastManStanding");
        gmc.registerGameMode(Confirmed.class, "KillConfirmed");

        sbm = new ScoreBoardManager(this);

        this.econHandler = new EconomyHandler(this);

        // The result is kept in the handler and later checked through isInit by giveReward.
        if (this.econHandler.init()) {
            logger.info(PREFIX + "Found Vault and enabled economy features.");
        }

        // The GameMode serializer and the game modes above are registered before the arena files
        // are read just below.
        registerReadableSerializerClass(GameMode.class, new GameModeSerializer());

        try {
            // A load error only logs a warning and startup continues.
            BCYamlClassIO.getNewInstance(this, Arena.class).loadAll();
        } catch (BCYamlIOException e) {
            logger.log(Level.WARNING, "[Bow] " + "Failed to load arenas! Error was: {0}", e.getMessage());
        }

        if (getServer().getPluginManager().getPlugin("bcsignwalls") != null && getServer().getPluginManager().isPluginEnabled("bcsignwalls")) {
            swm = new BCBowSignWallManager(this);
        } else {
            swm = null;
            logger.info(PREFIX + "SignWalls plugin not found - disabling SignWall features.");
        }

        getServer().getPluginManager().registerEvents(this, this);

        interactions = new HashMap<>();

        // Runs near the end, after arenas are loaded; it does nothing without the sign wall
        // manager.
        this.tryUpdateSignWalls();

        logger.info(PREFIX + "bcBow enabled!");

    }

    @Override
    public void onDisable() {
        // games is still null if onEnable returned early after the core check.
        if (games != null) {
            // Walks from the end so the indexes stay valid if stopping a game removes it from the
            // list.
            for (int i = games.size() - 1; i >= 0; i--) {
                games.get(i).stopGame("Plugin disabled", true);
            }
        }
        HandlerList.unregisterAll(this);
        logger.info(PREFIX + "bcBow disabled!");
    }

    /**
     * Adds a location-click action.
     *
     * @param player the player who needs to act
     * @param data the information about the wanted interaction
     */
    public void addInteraction(String player, Object[] data) {
        // Replaces any pending interaction of the same player; data must hold a String flag name
        // at index 0 and an Integer arena id at index 1.
        interactions.put(player, data);
    }

    /**
     * Tries to update the signwalls, if a signwall plugin is present.
     */
    public void tryUpdateSignWalls() {
        if (swm != null) {
            swm.getSwController().updateArenaWalls();
        }
    }

    /**
     * Gets the arena manager.
     *
     * @return the manager.
     */
    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public GameModeController getGameModeController() {
        return gmc;
    }

    /**
     * Gets the allowed commands during ingame.
     *
     * @return the allowed commands
     */
    public ArrayList<String> getAllowedCmds() {
        ArrayList<String> cmds = new ArrayList<>();
        // The setting is a comma-separated list; the default and a literal "[]" return an empty
        // list without the join aliases. For example "spawn,home" yields [spawn, home, bow, bw],
        // and pieces are not trimmed, so "spawn, home" keeps the entry " home".
        String setting = getConfig().getString("allowedCommandsInGame", "[]");
        if (setting == null || setting.equalsIgnoreCase("[]")) {
            return cmds;
        }
        cmds.addAll(Arrays.asList(setting.split(",")));

        // Appends each of the plugin's own head commands once, skipping any the setting already
        // lists.
        for (String cmd : BCBowCommand.JOIN.getHeadCommands()) {
            if (!cmds.contains(cmd)) {
                cmds.add(cmd);
            }
        }

        return cmds;
    }

    /**
     * Gets the scoreboard manager
     *
     * @return the scoreboard manager
     */
    public ScoreBoardManager getScoreBoardManager() {
        return sbm;
    }

    public ArrayList<Game> getGames() {
        return games;
    }

    public BCDatabaseIO getDbManager() {
        return dbManager;
    }

    /**
     * Gets the achievement manager if available.
     *
     * @return the manager, if database is present and the achievement module is
     * active.
     */
    public BCAchievementManager getAchievementManager() {
        return achievementManager;
    }

    /**
     * Rewards a player with money.
     *
     * @param player the player to reward
     * @param amount the amount of "money" to give
     * @param message the special text to show the player
     */
    public void giveReward(final OfflinePlayer player, final double amount, final BCBowMessage message) {
        // Does nothing when the economy handler did not initialise.
        if (econHandler.isInit()) {
            econHandler.give(player, amount, message);
        }
    }

    /**
     * Gets the economy handler.
     *
     * @return the economy handler.
     */
    public EconomyHandler getEconomyHandler() {
        return econHandler;
    }

    /**
     * Unlocks an achievement for the given player.
     *
     * @param achievement the achievement to unlock
     * @param p the player to unlock the achievement for
     * @param args optional arguments
     */
    public void unlockAchievement(final BCAchievement achievement, final OfflinePlayer p, final String... args) {
        // Without a database this does nothing. The unlock runs in an asynchronous scheduler task
        // off the main server thread, so the caller returns before it finishes.
        if (achievementManager != null) {
            getServer().getScheduler().runTaskAsynchronously(this, new Runnable() {
                @Override
                public void run() {
                    // Null or empty args select the unlock overload without extra arguments.
                    if (args == null || args.length == 0) {
                        achievementManager.unlock(achievement, p);
                    } else {
                        achievementManager.unlock(achievement, p, args);
                    }
                }
            });
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // The joining player's name is matched against the plugin's author list to decide whether
        // to show the version.
        if (this.getDescription().getAuthors().contains(e.getPlayer().getName())) {
            e.getPlayer().sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + PREFIX + ""
                    + ChatColor.AQUA + "" + ChatColor.BOLD + "This server runs bcBow version "
                    + this.getDescription().getVersion() + "!");
        }
        // Only players allowed to set the lobby spawn are told that it is missing.
        if (this.arenaManager.getLobbySpawn() == null) {
            if (e.getPlayer().hasPermission(BCBowPermission.SETLOBBYSPAWN.getFullPermissionString())) {
                this.getMessageHandler().sendErrorMsg(BCBowMessage.LOBBYSPAWN_NOT_SET, e.getPlayer());
            }
        }
    }

    @EventHandler
    public void onPlayerClickEvent(PlayerInteractEvent e) {
        // Only left clicks matter: on a block they complete a pending interaction, in the air they
        // cancel it; all other actions are ignored.
        if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
            if (interactions.containsKey(e.getPlayer().getName())) {
                // Index 1 is unboxed to the arena id. The pending entry is removed below in both
                // the success and the error case, so one click never applies it twice.
                int arena = (int) interactions.get(e.getPlayer().getName())[1];
                if (arenaManager.getArena(arena) == null) {
                    this.getMessageHandler().sendErrorMsg(BCBowMessage.ERROR, e.getPlayer());
                    logger.log(Level.WARNING, PREFIX + "{0} tried to execute an interaction on a not existing arena!"
                            + " Maybe the arena was removed... cancelling interaction.", e.getPlayer().getName());
                } else {
                    // Element 0 is the flag name, and the clicked block's location, turned into a
                    // string by LocationConverter, becomes its value.
                    arenaManager.setFlag(e.getPlayer(), arenaManager.getArena(arena), (String) interactions.get(e.getPlayer().getName())[0], LocationConverter.getString(e.getClickedBlock().getLocation()));
                }
                interactions.remove(e.getPlayer().getName());
                // Cancelling keeps the left click from acting on the block.
                e.setCancelled(true);
            }
        } else if (e.getAction() == Action.LEFT_CLICK_AIR) {
            if (interactions.containsKey(e.getPlayer().getName())) {
                // An air click drops the request without cancelling the event.
                this.getMessageHandler().sendInfoMsg(BCBowMessage.ACTION_CANCELLED, e.getPlayer());
                interactions.remove(e.getPlayer().getName());
            }
        }
    }
}

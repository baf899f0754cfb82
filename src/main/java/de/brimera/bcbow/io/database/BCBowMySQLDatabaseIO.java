/*
 * Stores game and kill statistics in MySQL and gives out an achievement store that uses the same
 * connection settings. The constructor reads prefix, database, username, password, host and port
 * from the plugin config and passes them to both the base class and the achievement manager.
 * onFirstCreate builds two prefixed tables: one row per game, and one row per kill that points to
 * a game through gameId. Their column names are the ones used by the statements in BCBowQuery. The
 * schema version is fixed at 1, and both migration hooks refuse every request.
 */
package de.brimera.bcbow.io.database;

import de.bibercraft.bccore.achievement.BCAchievementManager;
import de.bibercraft.bccore.achievement.BCAchievementMySQLDatabaseManager;
import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.bibercraft.bccore.io.database.BCMySQLDatabaseIO;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.stats.Achievement;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * This Class handles the Game-Stats of Bow
 */
public class BCBowMySQLDatabaseIO extends BCMySQLDatabaseIO {

    /**
     * DB-Version
     */
    private final static int VERSION = 1;
    
    /**
     * Plugin-Instance
     */
    private final BCBow plugin;

    /**
     * Second store opened from the same config values as the base connection; it is returned
     * unchanged by getAchievementManager.
     */
    private final BCAchievementMySQLDatabaseManager achievementDbManager;
    
    /**
     * Constructor
     * @param plugin Plugin-Instance
     * @throws de.bibercraft.bccore.io.database.BCDatabaseException
     */
    public BCBowMySQLDatabaseIO(BCBow plugin) throws BCDatabaseException {
        super(plugin, plugin.getConfig().getString("prefix"), plugin.getConfig().getString("database"), plugin.getConfig().getString("username"), plugin.getConfig().getString("password"),plugin.getConfig().getString("host"),plugin.getConfig().getInt("port"));
        this.achievementDbManager = new BCAchievementMySQLDatabaseManager(plugin, Achievement.values(), plugin.getConfig().getString("prefix"), plugin.getConfig().getString("database"), plugin.getConfig().getString("username"), plugin.getConfig().getString("password"),plugin.getConfig().getString("host"),plugin.getConfig().getInt("port"));
        this.plugin = plugin;
    }
    
    /**
     * Adds neccessary Tables
     */
    @Override
    public void onFirstCreate() {
        // Both statements use IF NOT EXISTS, so running this on a database that already has the
        // tables changes nothing. Because both share one try block, a failure on the game table
        // skips the kills table.
        try (Statement stat = db.getConnection().createStatement()) {
            //Build Game-Table if neccessary
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS `"+prefix+"game` ("
                    + "  `id` int(11) NOT NULL AUTO_INCREMENT,"
                    + "  `arenaId` int(11) NOT NULL,"
                    + "  `mode` varchar(16) NOT NULL,"
                    + "  `starter` varchar(16) NOT NULL,"
                    + "  `players` int(11) NOT NULL,"
                    + "  `winner` varchar(16),"
                    + "  `stopreason` varchar(128),"
                    + "  PRIMARY KEY (`id`)"
                    + ") ENGINE=MyISAM DEFAULT CHARSET=utf8 AUTO_INCREMENT=1;");

            //Build Kills-Table if neccessary
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS `"+prefix+"kills`  ("
                    + "  `id` int(11) NOT NULL AUTO_INCREMENT,"
                    + "  `player` varchar(36),"
                    + "  `killer` varchar(36),"
                    + "  `gameId` int(11) NOT NULL,"
                    + "  PRIMARY KEY (`id`)"
                    + ") ENGINE=MyISAM DEFAULT CHARSET=utf8 AUTO_INCREMENT=1;");
        } catch (SQLException e) {
            // The exception is logged and not rethrown, so this method returns normally even when
            // the tables are missing.
            e.printStackTrace();
            plugin.getLogger().log(Level.SEVERE, "[Bow] Failed to create tables", e);
        }
    }

    /**
     * There are no Downgrades
     * @param fromVersion oldVersion
     * @return false
     */
    @Override
    public boolean onDowngrade(int fromVersion) {
        // Both migration hooks return false, so any schema change needs real steps here and in
        // onUpgrade as well as a new VERSION.
        return false;
    }

    /**
     * It cannot update anything
     * @param fromVersion oldVersion
     * @return false
     */
    @Override
    public boolean onUpgrade(int fromVersion) {
        return false;
    }

    /**
     * Returns Version of DB
     * @return DB-Version
     */
    @Override
    public int getVersion() {
        return VERSION;
    }

    /**
     * Gives out the MySQL achievement store built in the constructor, never the statistics
     * connection itself.
     */
    @Override
    public BCAchievementManager getAchievementManager() {
        return this.achievementDbManager;
    }
}

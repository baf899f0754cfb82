/*
 * Stores game and kill statistics in SQLite and gives out an achievement store that lives beside
 * it. Only the table prefix is read from the config. The base class is given the name "stats" and
 * the achievement manager the name "achievements". onFirstCreate builds the same two tables as the
 * MySQL variant, using SQLite types. The version is fixed at 1, and every upgrade or downgrade
 * request is refused.
 */
package de.brimera.bcbow.io.database;

import de.bibercraft.bccore.achievement.BCAchievementManager;
import de.bibercraft.bccore.achievement.BCAchievementSQLiteDatabaseManager;
import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.bibercraft.bccore.io.database.BCSQLiteDatabaseIO;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.stats.Achievement;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * This Class handles the Game-Stats of Bow
 */
public class BCBowSQLiteDatabaseIO extends BCSQLiteDatabaseIO {
    
    /**
     * DB-Version
     */
    private final static int VERSION = 1;
    
    /**
     * Plugin-Instance
     */
    private final BCBow plugin;

    private final BCAchievementSQLiteDatabaseManager achievementDbManager;
    
    /**
     * Constructor
     * @param plugin Plugin-Instance
     * @throws de.bibercraft.bccore.io.database.BCDatabaseException
     */
    public BCBowSQLiteDatabaseIO(BCBow plugin) throws BCDatabaseException {
        // The fixed name "stats" is passed alongside the configured prefix; no host or credentials
        // are needed.
        super(plugin, plugin.getConfig().getString("prefix"), "stats");
        // The achievement store gets its own name, "achievements", and not the statistics name.
        this.achievementDbManager = new BCAchievementSQLiteDatabaseManager(plugin, Achievement.values(), plugin.getConfig().getString("prefix"), "achievements");
        this.plugin = plugin;
    }
    
    /**
     * Adds neccessary Tables
     */
    @Override
    public void onFirstCreate() {
        // Column names must match the MySQL variant, because BCBowQuery refers to them. TEXT here
        // has no length cap, unlike the 16- and 36-character varchar columns there.
        try (Statement stat = db.getConnection().createStatement()) {
            //Build Game-Table if neccessary
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS `"+prefix+"game` ("
                    + "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + "  `arenaId` INTEGER NOT NULL,"
                    + "  `mode` TEXT NOT NULL,"
                    + "  `starter` TEXT NOT NULL,"
                    + "  `players` INTEGER NOT NULL,"
                    + "  `winner` TEXT,"
                    + "  `stopreason` TEXT"
                    + ");");

            //Build Kills-Table if neccessary
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS `"+prefix+"kills`  ("
                    + "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + "  `player` TEXT,"
                    + "  `killer` TEXT,"
                    + "  `gameId` INTEGER NOT NULL"
                    + ");");
        } catch (SQLException e) {
            // The error is logged without rethrowing, so the caller carries on even if the tables
            // could not be created.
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
        return false;
    }

    /**
     * It cannot update anything
     * @param fromVersion oldVersion
     * @return false
     */
    @Override
    public boolean onUpgrade(int fromVersion) {
        // With VERSION at 1 and both hooks returning false, a schema change needs migration code
        // here before VERSION is raised.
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

    @Override
    public BCAchievementManager getAchievementManager() {
        return this.achievementDbManager;
    }
}

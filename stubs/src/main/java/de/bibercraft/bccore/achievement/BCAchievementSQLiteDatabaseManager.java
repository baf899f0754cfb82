// Replaces bcCore (the maker's library) for bcBow: achievement unlocks in an SQLite file.
package de.bibercraft.bccore.achievement;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.bibercraft.bccore.io.database.BCSQLiteDatabaseIO;

/**
 * Achievement unlocks in &lt;data folder&gt;/&lt;dbName&gt;.db, table &lt;prefix&gt;achievements.
 */
public class BCAchievementSQLiteDatabaseManager extends BCAchievementManager {

    public BCAchievementSQLiteDatabaseManager(BCCore plugin, BCAchievement[] achievements, String prefix,
            String dbName) throws BCDatabaseException {
        super(plugin, achievements, prefix, BCSQLiteDatabaseIO.connect(plugin, dbName));
    }
}

// Replaces bcCore (the maker's library) for bcBow: achievement unlocks on a MySQL/MariaDB server.
package de.bibercraft.bccore.achievement;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.bibercraft.bccore.io.database.BCMySQLDatabaseIO;

/**
 * Achievement unlocks in the table &lt;prefix&gt;achievements of a MySQL or MariaDB database.
 */
public class BCAchievementMySQLDatabaseManager extends BCAchievementManager {

    public BCAchievementMySQLDatabaseManager(BCCore plugin, BCAchievement[] achievements, String prefix,
            String database, String user, String password, String host, int port) throws BCDatabaseException {
        super(plugin, achievements, prefix, BCMySQLDatabaseIO.connect(database, user, password, host, port));
    }
}

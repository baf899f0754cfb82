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
        super(plugin, achievements, new Store(plugin, prefix, dbName));
    }

    private static final class Store extends BCSQLiteDatabaseIO {

        Store(BCCore plugin, String prefix, String dbName) throws BCDatabaseException {
            super(plugin, prefix, dbName);
        }

        @Override
        protected String getModuleName() {
            return "achievements";
        }

        @Override
        public void onFirstCreate() {
            createTable(this);
        }

        @Override
        public boolean onUpgrade(int fromVersion) {
            return false;
        }

        @Override
        public boolean onDowngrade(int fromVersion) {
            return false;
        }

        @Override
        public int getVersion() {
            return 1;
        }
    }
}

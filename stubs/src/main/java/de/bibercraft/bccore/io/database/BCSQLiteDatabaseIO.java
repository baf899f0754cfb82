// Replaces bcCore (the maker's library) for bcBow: a database in an SQLite file of the plug-in.
package de.bibercraft.bccore.io.database;

import de.bibercraft.bccore.BCCore;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The database file &lt;data folder&gt;/&lt;dbName&gt;.db, through sqlite-jdbc.
 */
public abstract class BCSQLiteDatabaseIO extends BCDatabaseIO {

    public BCSQLiteDatabaseIO(BCCore plugin, String prefix, String dbName) throws BCDatabaseException {
        super(plugin, prefix, connect(plugin, dbName));
    }

    /**
     * Opens the plug-in's database file &lt;data folder&gt;/&lt;dbName&gt;.db.
     */
    public static Connection connect(BCCore plugin, String dbName) throws BCDatabaseException {
        File folder = plugin.getDataFolder();
        folder.mkdirs();
        File file = new File(folder, dbName + ".db");
        try {
            return DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
        } catch (SQLException e) {
            throw new BCDatabaseException("Cannot open " + file + ": " + e.getMessage(), e);
        }
    }
}

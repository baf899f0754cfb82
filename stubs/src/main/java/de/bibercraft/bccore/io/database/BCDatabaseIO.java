// Replaces bcCore (the maker's library) for bcBow: one database connection with a versioned schema.
package de.bibercraft.bccore.io.database;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.achievement.BCAchievementManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds one open connection. On construction it reads the schema version stored for this
 * database's module in the table &lt;prefix&gt;bccore_versions: none calls onFirstCreate, an older
 * one onUpgrade, a newer one onDowngrade; then getVersion() is stored. A refused upgrade or
 * downgrade, or any failure, closes the connection and throws BCDatabaseException.
 */
public abstract class BCDatabaseIO {

    /**
     * The open connection.
     */
    protected final Database db;
    /**
     * Put in front of every table name; "" if none is configured.
     */
    protected final String prefix;
    private final BCCore plugin;

    /**
     * @param connection an open connection, which this object keeps
     */
    protected BCDatabaseIO(BCCore plugin, String prefix, Connection connection) throws BCDatabaseException {
        this.plugin = plugin;
        this.prefix = prefix == null ? "" : prefix;
        this.db = new Database(connection);
        try {
            checkVersion();
        } catch (SQLException | BCDatabaseException | RuntimeException e) {
            try {
                connection.close();
            } catch (SQLException ignored) {
                // the set-up failure is what gets reported
            }
            if (e instanceof BCDatabaseException dbe) {
                throw dbe;
            }
            throw new BCDatabaseException("Setting up the database failed: " + e, e);
        }
    }

    private void checkVersion() throws SQLException, BCDatabaseException {
        Connection c = db.getConnection();
        String table = prefix + "bccore_versions";
        try (Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + table
                    + " (module VARCHAR(64) NOT NULL PRIMARY KEY, version INTEGER NOT NULL)");
        }
        Integer stored = null;
        try (PreparedStatement ps = c.prepareStatement("SELECT version FROM " + table + " WHERE module = ?")) {
            ps.setString(1, getModuleName());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    stored = rs.getInt(1);
                }
            }
        }
        int version = getVersion();
        String sql;
        if (stored == null) {
            onFirstCreate();
            sql = "INSERT INTO " + table + " (version, module) VALUES (?, ?)";
        } else if (stored < version) {
            if (!onUpgrade(stored)) {
                throw new BCDatabaseException("Cannot upgrade the database from version " + stored + " to " + version);
            }
            sql = "UPDATE " + table + " SET version = ? WHERE module = ?";
        } else if (stored > version) {
            if (!onDowngrade(stored)) {
                throw new BCDatabaseException("Cannot downgrade the database from version " + stored + " to " + version);
            }
            sql = "UPDATE " + table + " SET version = ? WHERE module = ?";
        } else {
            return;
        }
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, version);
            ps.setString(2, getModuleName());
            ps.executeUpdate();
        }
    }

    /**
     * The name the schema version is stored under: the plug-in's name. A second database of the
     * same plug-in that may share tables with the first needs its own name.
     */
    protected String getModuleName() {
        return plugin.getName();
    }

    /**
     * Creates the tables of a new database.
     */
    public abstract void onFirstCreate();

    /**
     * Brings the tables from an older version to getVersion().
     *
     * @return false if that is not possible
     */
    public abstract boolean onUpgrade(int fromVersion);

    /**
     * Brings the tables from a newer version to getVersion().
     *
     * @return false if that is not possible
     */
    public abstract boolean onDowngrade(int fromVersion);

    /**
     * @return the schema version this code works with
     */
    public abstract int getVersion();

    /**
     * @return the achievement manager that goes with this database, or null
     */
    public BCAchievementManager getAchievementManager() {
        return null;
    }

    public boolean isConnected() {
        try {
            return db.getConnection().isValid(5);
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Prepares the query with the prefix put in for every "%s"; a MANIPULATION_WITH_RESULT query
     * gives its generated keys.
     *
     * @throws BCDatabaseException if the database is not connected
     */
    public PreparedStatement prepare(BCQuery query) throws BCDatabaseException, SQLException {
        if (!isConnected()) {
            throw new BCDatabaseException("The database is not connected.");
        }
        String sql = query.getRawQuery().replace("%s", prefix);
        if (query.getType() == BCQuery.BCQueryType.MANIPULATION_WITH_RESULT) {
            return db.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        }
        return db.getConnection().prepareStatement(sql);
    }

    /**
     * The database in use: one connection, open from construction on.
     */
    protected static final class Database {

        private final Connection connection;

        private Database(Connection connection) {
            this.connection = connection;
        }

        public Connection getConnection() {
            return connection;
        }
    }
}

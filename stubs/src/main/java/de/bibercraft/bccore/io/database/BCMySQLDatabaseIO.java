// Replaces bcCore (the maker's library) for bcBow: a database on a MySQL/MariaDB server.
package de.bibercraft.bccore.io.database;

import de.bibercraft.bccore.BCCore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The database on a MySQL or MariaDB server, through MariaDB Connector/J
 * (jdbc:mariadb://host:port/database).
 */
public abstract class BCMySQLDatabaseIO extends BCDatabaseIO {

    public BCMySQLDatabaseIO(BCCore plugin, String prefix, String database, String user, String password,
            String host, int port) throws BCDatabaseException {
        super(plugin, prefix, connect(database, user, password, host, port));
    }

    /**
     * Opens a connection to the database on the server.
     */
    public static Connection connect(String database, String user, String password, String host, int port)
            throws BCDatabaseException {
        String url = "jdbc:mariadb://" + host + ":" + port + "/" + database;
        try {
            return DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            throw new BCDatabaseException("Cannot connect to " + url + ": " + e.getMessage(), e);
        }
    }
}

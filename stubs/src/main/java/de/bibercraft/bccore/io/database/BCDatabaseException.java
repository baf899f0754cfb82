// Replaces bcCore (the maker's library) for bcBow: a database that can't be set up or used.
package de.bibercraft.bccore.io.database;

public class BCDatabaseException extends Exception {

    public BCDatabaseException(String message) {
        super(message);
    }

    public BCDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Replaces bcCore (the maker's library) for bcBow: a prepared SQL query with "%s" for the table prefix.
package de.bibercraft.bccore.io.database;

public interface BCQuery {

    /**
     * @return the SQL, with "%s" where the table prefix goes
     */
    String getRawQuery();

    BCQueryType getType();

    enum BCQueryType {
        /**
         * Reads rows (executeQuery).
         */
        QUERY,
        /**
         * Changes rows (executeUpdate).
         */
        MANIPULATION,
        /**
         * Changes rows and gives the generated keys (getGeneratedKeys).
         */
        MANIPULATION_WITH_RESULT
    }
}

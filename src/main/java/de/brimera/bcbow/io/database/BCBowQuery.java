/*
 * Holds the SQL statements for the game and kill tables, each paired with a BCQueryType that marks
 * it as a write, a write with a result, or a read. Each %s sits where onFirstCreate puts the
 * configured prefix in front of the table name.
 */
package de.brimera.bcbow.io.database;

import de.bibercraft.bccore.io.database.BCQuery;

public enum BCBowQuery implements BCQuery {
    /**
     * A new game row gets no winner or stop reason; UPDATE_GAME fills these in later by id,
     * together with the final player count.
     */
    INSERT_GAME("INSERT INTO %sgame (arenaId, mode, starter, players) VALUES (?,?,?,?);",BCQueryType.MANIPULATION_WITH_RESULT),
    INSERT_KILL("INSERT INTO %skills (player, killer, gameId) VALUES (?,?,?);",BCQueryType.MANIPULATION),
    UPDATE_GAME("UPDATE %sgame SET winner=?,stopreason=?, players=? WHERE id=?;",BCQueryType.MANIPULATION),
    SELECT_PLAYER_KILLS("SELECT COUNT(killer) AS anzahl FROM %skills WHERE killer = ?",BCQueryType.QUERY),
    /**
     * Gives one row per killer with their kill count, in ascending order of count.
     */
    SELECT_ALL_PLAYER_KILLS_COUNT("SELECT COUNT(killer) as `count`, `killer` FROM %skills GROUP BY `killer` ORDER BY `count`;",BCQueryType.QUERY),
    SELECT_PLAYER_DEATHS("SELECT COUNT(player) AS anzahl FROM %skills WHERE player = ?;",BCQueryType.QUERY),
    /**
     * The same player name has to be bound to both placeholders. Only games in which the player
     * killed or was killed are counted.
     */
    SELECT_PLAYER_GAMES_COUNT("SELECT COUNT(*) as `count` FROM (SELECT gameId FROM %skills WHERE killer=? or player=? GROUP BY gameId) occurences;",BCQueryType.QUERY),
    SELECT_GAME("SELECT * FROM %sgame WHERE id=?;",BCQueryType.QUERY),
    /**
     * The single placeholder is the row offset; rows come newest first, in pages of 15.
     */
    SELECT_GAME_HISTORY("SELECT * FROM %sgame ORDER BY `id` DESC LIMIT ? , 15;",BCQueryType.QUERY);
    
    private final String rawQuery;
    private final BCQueryType type;
    
    private BCBowQuery(String query, BCQueryType queryType) {
        this.rawQuery = query;
        this.type = queryType;
    }

    @Override
    public String getRawQuery() {
        return rawQuery;
    }

    @Override
    public BCQueryType getType() {
        return type;
    }
    
}

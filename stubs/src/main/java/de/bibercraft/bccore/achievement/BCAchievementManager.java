// Replaces bcCore (the maker's library) for bcBow: stores achievement unlocks per player UUID.
package de.bibercraft.bccore.achievement;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.io.database.BCDatabaseException;
import de.bibercraft.bccore.io.database.BCDatabaseIO;
import de.bibercraft.bccore.io.database.BCQuery;
import de.bibercraft.bccore.message.CoreMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Keeps one row per unlock in the table &lt;prefix&gt;achievements of its database (player UUID,
 * achievement id, arguments, time) and announces unlocks to the player, if online, as each
 * achievement's State says. Unlocks may run off the main thread.
 */
public abstract class BCAchievementManager {

    private final BCCore plugin;
    private final BCAchievement[] knownAchievements;
    private final BCDatabaseIO database;

    /**
     * @param connection an open connection to the database the unlocks are kept in
     */
    protected BCAchievementManager(BCCore plugin, BCAchievement[] knownAchievements, String prefix,
            Connection connection) throws BCDatabaseException {
        this.plugin = plugin;
        this.knownAchievements = knownAchievements;
        this.database = new Store(plugin, prefix, connection);
    }

    public BCAchievement[] getKnownAchievements() {
        return knownAchievements;
    }

    public void unlock(BCAchievement achievement, OfflinePlayer player) {
        unlock(achievement, player, new String[0]);
    }

    /**
     * Records an unlock. The arguments are stored with it and fill the placeholders of the
     * title and description in the announcement.
     */
    public synchronized void unlock(BCAchievement achievement, OfflinePlayer player, String... args) {
        try {
            String uuid = player.getUniqueId().toString();
            int before;
            try (PreparedStatement ps = database.prepare(Query.COUNT)) {
                ps.setString(1, uuid);
                ps.setString(2, achievement.getAchievementId());
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    before = rs.getInt("n");
                }
            }
            if (achievement.getState() == BCAchievement.State.NOT_REPEATING && before > 0) {
                return;
            }
            try (PreparedStatement ps = database.prepare(Query.INSERT)) {
                ps.setString(1, uuid);
                ps.setString(2, achievement.getAchievementId());
                ps.setString(3, args == null || args.length == 0 ? null : String.join(";", args));
                ps.setLong(4, System.currentTimeMillis());
                ps.executeUpdate();
            }

            boolean announce = switch (achievement.getState()) {
                case NOT_REPEATING, REPEATING_FIRST_TIME -> before == 0;
                case REPEATING_EVERY -> true;
                case REPEATING_SILENT -> false;
            };
            if (announce) {
                announce(achievement, player, args);
            }
        } catch (BCDatabaseException | SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to store achievement " + achievement.getAchievementId()
                    + " of " + player.getName(), e);
        }
    }

    private void announce(BCAchievement achievement, OfflinePlayer player, String... args) {
        Player online = player instanceof Player p ? p
                : (player.getName() == null ? null : plugin.getServer().getPlayer(player.getName()));
        if (online != null && online.isOnline()) {
            plugin.getMessageHandler().sendSuccessMsg(CoreMessage.ACHIEVEMENT_UNLOCKED, online,
                    plugin.getMessageHandler().getTextValue(achievement.getTitle(), args),
                    plugin.getMessageHandler().getTextValue(achievement.getMessage(), args));
        }
    }

    /**
     * Counts the player's unlocks per achievement.
     *
     * @return the known achievements unlocked at least once, with their counts
     * @throws SQLException if the database can't be read
     */
    public Map<BCAchievement, Integer> getAchievementCounts(OfflinePlayer player) throws SQLException {
        Map<String, BCAchievement> byId = new HashMap<>();
        for (BCAchievement a : knownAchievements) {
            byId.put(a.getAchievementId(), a);
        }
        Map<BCAchievement, Integer> counts = new HashMap<>();
        try (PreparedStatement ps = database.prepare(Query.COUNT_ALL)) {
            ps.setString(1, player.getUniqueId().toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    BCAchievement a = byId.get(rs.getString("achievement"));
                    if (a != null && rs.getInt("n") > 0) {
                        counts.put(a, rs.getInt("n"));
                    }
                }
            }
        } catch (BCDatabaseException e) {
            throw new SQLException(e.getMessage(), e);
        }
        return counts;
    }

    /**
     * The unlocks' database, whose schema version is kept under the module name "achievements",
     * apart from the plug-in's own database that may share the server and prefix.
     */
    private static final class Store extends BCDatabaseIO {

        Store(BCCore plugin, String prefix, Connection connection) throws BCDatabaseException {
            super(plugin, prefix, connection);
        }

        @Override
        protected String getModuleName() {
            return "achievements";
        }

        @Override
        public void onFirstCreate() {
            try (PreparedStatement ps = prepare(Query.CREATE_TABLE)) {
                ps.executeUpdate();
            } catch (BCDatabaseException | SQLException e) {
                throw new IllegalStateException("Cannot create the achievements table: " + e.getMessage(), e);
            }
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

    private enum Query implements BCQuery {
        CREATE_TABLE("CREATE TABLE IF NOT EXISTS %sachievements (player VARCHAR(36) NOT NULL,"
                + " achievement VARCHAR(64) NOT NULL, args VARCHAR(255), unlocked BIGINT NOT NULL)", BCQueryType.MANIPULATION),
        INSERT("INSERT INTO %sachievements (player, achievement, args, unlocked) VALUES (?, ?, ?, ?)",
                BCQueryType.MANIPULATION),
        COUNT("SELECT COUNT(*) AS n FROM %sachievements WHERE player = ? AND achievement = ?", BCQueryType.QUERY),
        COUNT_ALL("SELECT achievement, COUNT(*) AS n FROM %sachievements WHERE player = ? GROUP BY achievement",
                BCQueryType.QUERY);

        private final String sql;
        private final BCQueryType type;

        Query(String sql, BCQueryType type) {
            this.sql = sql;
            this.type = type;
        }

        @Override
        public String getRawQuery() {
            return sql;
        }

        @Override
        public BCQueryType getType() {
            return type;
        }
    }
}

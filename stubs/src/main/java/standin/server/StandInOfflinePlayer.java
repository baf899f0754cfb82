// Stand-in for a Bukkit server (the host bcBow runs in): a player (or fake name) that is not online.
package standin.server;

import java.util.UUID;
import org.bukkit.OfflinePlayer;

/** Equal to any OfflinePlayer (a Player included) with the same UUID. */
class StandInOfflinePlayer implements OfflinePlayer {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;

    StandInOfflinePlayer(StandInServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return name != null && server.getPlayer(name) != null;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "OfflinePlayer{" + name + "}";
    }
}

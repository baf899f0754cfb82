// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Static access to the one running server. The stand-in server sets it before it loads plug-ins.
 */
public final class Bukkit {

    private static volatile Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.getScoreboardManager();
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

    String getName();

    boolean isEnabled();

    File getDataFolder();

    Server getServer();

    Logger getLogger();

    PluginDescriptionFile getDescription();

    FileConfiguration getConfig();

    void onLoad();

    void onEnable();

    void onDisable();
}

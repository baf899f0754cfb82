// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Base of plug-in main classes. The server builds it with the no-arg constructor and then calls
 * {@link #init}; resources are looked up relative to the folder of the plug-in's plugin.yml.
 */
public abstract class JavaPlugin implements Plugin, CommandExecutor {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private String resourceFolder = "";
    private Logger logger;
    private volatile boolean enabled;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public JavaPlugin() {
    }

    /**
     * Called once by the server after construction. resourceFolder is the classpath folder of the
     * plugin.yml ("" for the root, else ending in "/").
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder,
                           ClassLoader classLoader, String resourceFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.resourceFolder = resourceFolder;
        final String prefix = "[" + description.getName() + "] ";
        this.logger = new Logger(getClass().getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                super.log(record);
            }
        };
        logger.setParent(server.getLogger());
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            PluginCommand c = new PluginCommand(e.getKey(), this);
            Object aliases = e.getValue().get("aliases");
            if (aliases instanceof List) {
                c.setAliases(((List<?>) aliases).stream().map(Object::toString).toList());
            } else if (aliases != null) {
                c.setAliases(List.of(aliases.toString()));
            }
            Object usage = e.getValue().get("usage");
            c.setUsage(usage == null ? null : usage.toString());
            commands.put(e.getKey().toLowerCase(), c);
        }
    }

    /** Sets the enabled flag; the server calls onEnable/onDisable around it. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** The data folder's config.yml (empty if absent), with the plug-in's config.yml resource as defaults. */
    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        FileConfiguration c = file.isFile() ? FileConfiguration.load(file) : new FileConfiguration();
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            c.setDefaults(FileConfiguration.load(defaults));
        }
        config = c;
    }

    /** Copies the config.yml resource into the data folder unless a file is already there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            if (in != null) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            }
        } catch (IOException e) {
            logger.warning("Could not save config.yml: " + e);
        }
    }

    /** The resource at path relative to the folder of this plug-in's plugin.yml, or null. */
    public InputStream getResource(String path) {
        return classLoader.getResourceAsStream(resourceFolder + path);
    }

    /** The plugin.yml command with this name or alias (ignoring case), or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand c = commands.get(name.toLowerCase());
        if (c != null) {
            return c;
        }
        for (PluginCommand pc : commands.values()) {
            for (String alias : pc.getAliases()) {
                if (alias.equalsIgnoreCase(name)) {
                    return pc;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return description == null ? getClass().getName() : description.getFullName();
    }
}

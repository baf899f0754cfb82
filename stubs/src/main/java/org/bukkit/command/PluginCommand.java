// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/**
 * A plugin.yml command. Without an executor it runs its plug-in's onCommand; a false result sends
 * the usage, with "&lt;command&gt;" replaced by the label, to the sender.
 */
public class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        CommandExecutor ex = executor != null ? executor : (CommandExecutor) owner;
        boolean ok = ex.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return ok;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public Plugin getPlugin() {
        return owner;
    }
}

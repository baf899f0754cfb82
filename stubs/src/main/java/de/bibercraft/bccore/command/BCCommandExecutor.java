// Replaces bcCore (the maker's library) for bcBow: dispatches "/bow <sub-command> ..." to the plug-in.
package de.bibercraft.bccore.command;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.message.BCMessageHandler;
import de.bibercraft.bccore.message.CoreMessage;
import de.bibercraft.bccore.permission.BCPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Finds the sub-command, checks permissions, sender kind and argument count, and passes the
 * arguments after the sub-command word on to onBCCommand. A head command alone, or an unknown
 * sub-command, lists the commands the sender may use.
 */
public abstract class BCCommandExecutor implements CommandExecutor {

    protected BCCore plugin;
    private final List<BCCommand> commands = new ArrayList<>();

    public BCCommandExecutor(BCCore plugin, BCCommand[]... commands) {
        this.plugin = plugin;
        for (BCCommand[] group : commands) {
            this.commands.addAll(Arrays.asList(group));
        }
    }

    /**
     * Runs a sub-command whose checks have passed.
     *
     * @param args the arguments after the sub-command word
     * @return false to have the server print the command's usage
     */
    public abstract boolean onBCCommand(CommandSender cs, BCCommand cmd, String[] args);

    /**
     * @return the head commands of all sub-commands, lower case, for binding in BCCore
     */
    public Set<String> getHeadCommands() {
        Set<String> heads = new LinkedHashSet<>();
        for (BCCommand c : commands) {
            for (String head : c.getHeadCommands()) {
                heads.add(head.toLowerCase());
            }
        }
        return heads;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        BCMessageHandler handler = plugin.getMessageHandler();
        List<BCCommand> candidates = new ArrayList<>();
        for (BCCommand c : commands) {
            for (String head : c.getHeadCommands()) {
                if (head.equalsIgnoreCase(command.getName()) || head.equalsIgnoreCase(label)) {
                    candidates.add(c);
                    break;
                }
            }
        }
        if (args.length == 0) {
            sendCommandList(sender, candidates);
            return true;
        }
        BCCommand cmd = null;
        for (BCCommand c : candidates) {
            if (c.getName().equalsIgnoreCase(args[0])) {
                cmd = c;
                break;
            }
        }
        if (cmd == null) {
            handler.sendErrorMsg(CoreMessage.UNKNOWN_COMMAND, sender, args[0]);
            sendCommandList(sender, candidates);
            return true;
        }
        if (!isPermitted(sender, cmd)) {
            handler.sendErrorMsg(CoreMessage.NO_PERMISSION, sender);
            return true;
        }
        if (cmd.isMustBePlayer() && !(sender instanceof Player)) {
            handler.sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, sender);
            return true;
        }
        String[] subArgs = Arrays.copyOfRange(args, 1, args.length);
        if (subArgs.length < cmd.getMinArgs() || subArgs.length > cmd.getMaxArgs()) {
            handler.sendErrorMsg(CoreMessage.CORRECT_USAGE, sender, cmd.getCommandHelp());
            return true;
        }
        return onBCCommand(sender, cmd, subArgs);
    }

    private boolean isPermitted(CommandSender sender, BCCommand cmd) {
        if (cmd.getRequiredPermissions() != null) {
            for (BCPermission perm : cmd.getRequiredPermissions()) {
                if (!sender.hasPermission(perm.getFullPermissionString())) {
                    return false;
                }
            }
        }
        return true;
    }

    private void sendCommandList(CommandSender sender, List<BCCommand> candidates) {
        BCMessageHandler handler = plugin.getMessageHandler();
        List<BCCommand> permitted = new ArrayList<>();
        for (BCCommand c : candidates) {
            if (isPermitted(sender, c)) {
                permitted.add(c);
            }
        }
        if (permitted.isEmpty()) {
            handler.sendErrorMsg(CoreMessage.NO_PERMISSION, sender);
            return;
        }
        handler.sendInfoMsg(CoreMessage.COMMAND_LIST, sender);
        for (BCCommand c : permitted) {
            handler.sendInfoMsg(CoreMessage.COMMAND_LIST_ENTRY, sender, c.getCommandHelp(),
                    handler.getTextValue(c.getHelpMessage()));
        }
    }
}

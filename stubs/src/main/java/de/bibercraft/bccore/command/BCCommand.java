// Replaces bcCore (the maker's library) for bcBow: a sub-command such as "/bow join".
package de.bibercraft.bccore.command;

import de.bibercraft.bccore.message.BCMessage;
import de.bibercraft.bccore.permission.BCPermission;

public interface BCCommand {

    /**
     * @return the typed sub-command word, e.g. "join"
     */
    String getName();

    /**
     * @return the commands (plugin.yml names or aliases) the sub-command belongs to
     */
    String[] getHeadCommands();

    /**
     * @return the usage line
     */
    String getCommandHelp();

    /**
     * @return the description shown in the command list
     */
    BCMessage getHelpMessage();

    /**
     * Least number of arguments after the sub-command word (inclusive).
     */
    int getMinArgs();

    /**
     * Greatest number of arguments after the sub-command word (inclusive).
     */
    int getMaxArgs();

    /**
     * @return the permissions the sender needs, all of them
     */
    BCPermission[] getRequiredPermissions();

    boolean isMustBePlayer();
}

// Replaces bcCore (the maker's library) for bcBow: the core's own messages, texts built in.
package de.bibercraft.bccore.message;

/**
 * Messages of the core itself. Their English texts are built in; a plug-in's language file may
 * override them under the same ids.
 */
public enum CoreMessage implements BCMessage {

    /**
     * {0}: the usage line.
     */
    CORRECT_USAGE("Correct usage: {0}"),
    MUST_BE_EXECUTED_AS_PLAYER("This command must be executed as a player."),
    NO_PERMISSION("You don't have permission to do that."),
    /**
     * {0}: the typed sub-command.
     */
    UNKNOWN_COMMAND("Unknown command: {0}"),
    COMMAND_LIST("Available commands:"),
    /**
     * {0}: the usage line, {1}: the description.
     */
    COMMAND_LIST_ENTRY("{0} - {1}"),
    /**
     * {0}: the achievement's title, {1}: its description.
     */
    ACHIEVEMENT_UNLOCKED("Achievement unlocked: {0} - {1}");

    private final String text;

    CoreMessage(String text) {
        this.text = text;
    }

    @Override
    public String getId() {
        return name().toLowerCase();
    }

    String getDefaultText() {
        return text;
    }
}

// Replaces bcCore (the maker's library) for bcBow: a message key of the language file.
package de.bibercraft.bccore.message;

public interface BCMessage {

    /**
     * @return the key of the message's text in the language file
     */
    String getId();
}

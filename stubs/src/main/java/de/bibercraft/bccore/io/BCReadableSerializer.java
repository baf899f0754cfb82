// Replaces bcCore (the maker's library) for bcBow: turns a value into readable text and back.
package de.bibercraft.bccore.io;

import de.bibercraft.bccore.BCCore;

/**
 * Registered with {@link BCCore#registerReadableSerializerClass}; the YAML IO uses it for values
 * it has no built-in form for (bcBow: its GameModes).
 */
public interface BCReadableSerializer {

    String getReadableSerializedString(BCCore plugin, Object o);

    /**
     * @return the object, or null if the text names nothing known
     */
    Object getObjectFromString(BCCore plugin, String s);
}

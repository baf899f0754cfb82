// Replaces bcCore (the maker's library) for bcBow: marks the field that receives the plug-in.
package de.bibercraft.bccore.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field of a YAML class that the IO fills with the plug-in before any event, and never writes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BCPluginReference {
}

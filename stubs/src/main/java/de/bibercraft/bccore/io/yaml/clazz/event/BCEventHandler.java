// Replaces bcCore (the maker's library) for bcBow: marks a YAML event handler method.
package de.bibercraft.bccore.io.yaml.clazz.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A public method of a YAML class taking one event parameter; it is called for every event of
 * that type fired on the object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BCEventHandler {
}

// Replaces bcCore (the maker's library) for bcBow: marks the key field of a YAML class.
package de.bibercraft.bccore.io.yaml.clazz;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field whose value names the object's section. A generated (numeric) key that is 0 or less
 * gets the next id on save: ids start at 1 and are never handed out twice.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BCYamlKey {

    boolean generated() default false;
}

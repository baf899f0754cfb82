// Replaces bcCore (the maker's library) for bcBow: marks a class stored by BCYamlClassIO.
package de.bibercraft.bccore.io.yaml.clazz;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Objects of the class live in {@code <dataFolder>/<filename>.yml}, each at {@code <root>.<key>},
 * written with the given version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BCYamlClass {

    String filename();

    int version();

    String root();
}

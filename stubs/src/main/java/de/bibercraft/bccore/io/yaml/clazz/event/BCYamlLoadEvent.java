// Replaces bcCore (the maker's library) for bcBow: fired when a YAML object is loaded.
package de.bibercraft.bccore.io.yaml.clazz.event;

/**
 * Fired on an object after all its fields and references are set.
 */
public class BCYamlLoadEvent {
}

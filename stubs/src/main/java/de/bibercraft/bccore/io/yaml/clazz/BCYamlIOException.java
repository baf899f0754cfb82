// Replaces bcCore (the maker's library) for bcBow: a failed YAML class load or save.
package de.bibercraft.bccore.io.yaml.clazz;

public class BCYamlIOException extends Exception {

    public BCYamlIOException(String message) {
        super(message);
    }

    public BCYamlIOException(String message, Throwable cause) {
        super(message, cause);
    }
}

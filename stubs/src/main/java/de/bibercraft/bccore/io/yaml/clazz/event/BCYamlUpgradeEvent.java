// Replaces bcCore (the maker's library) for bcBow: fired to upgrade a stored YAML object.
package de.bibercraft.bccore.io.yaml.clazz.event;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Fired once per version step (from v to v+1) before the fields are read, while the stored
 * version is older than the class version.
 */
public class BCYamlUpgradeEvent {

    private final int from;
    private final FileConfiguration mySection;

    public BCYamlUpgradeEvent(int from, FileConfiguration mySection) {
        this.from = from;
        this.mySection = mySection;
    }

    /**
     * @return the version this step upgrades from
     */
    public int getFrom() {
        return from;
    }

    /**
     * @return the object's own stored section; changes made here are what the fields are read
     * from, and are written back to the file
     */
    public FileConfiguration getMySection() {
        return mySection;
    }
}

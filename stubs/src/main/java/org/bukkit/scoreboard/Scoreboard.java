// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.scoreboard;

public interface Scoreboard {

    /** Throws IllegalArgumentException if the name is taken. */
    Objective registerNewObjective(String name, String criteria);

    Objective getObjective(String name);

    Objective getObjective(DisplaySlot slot);

    /** Removes the entry from every objective. */
    void resetScores(String entry);
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.scoreboard;

public interface Objective {

    String getDisplayName();

    void setDisplayName(String name);

    /** Shows this objective in the slot, taking it from any other objective of the board. */
    void setDisplaySlot(DisplaySlot slot);

    /** The entry's score; an unset entry reads 0. */
    Score getScore(String entry);
}

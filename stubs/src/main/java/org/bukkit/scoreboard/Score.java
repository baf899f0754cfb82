// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.scoreboard;

public interface Score {

    String getEntry();

    int getScore();

    void setScore(int score);

    /** Whether the entry has been given a score (and not reset). */
    boolean isScoreSet();

    Objective getObjective();
}

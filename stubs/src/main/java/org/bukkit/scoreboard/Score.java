// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.scoreboard;

public interface Score {

    int getScore();

    void setScore(int score);
}

// Stand-in for bcSignWalls' plug-in API (de.bibercraft.bcsignwalls.api), written for bcBow's stand-in server.
package de.bibercraft.bcsignwalls.api;

import de.bibercraft.bcsignwalls.wall.SignWall;

/** Hands out the sign walls a plug-in offers; registered with BCSignWallsPlugin under a name. */
public interface SignWallController {

    /** The wall called name, set up with arg (null when none was given); null if there is none. */
    SignWall getWall(String name, String arg);
}

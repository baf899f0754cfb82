/*
 * Creates the wall controller and registers it under "bow" with the server plugin named
 * "bcsignwalls". That plugin must be loaded when this runs, since its instance is cast and used
 * straight away.
 */
package de.brimera.bcbow.signwalls;

import de.bibercraft.bcsignwalls.BCSignWallsPlugin;
import de.bibercraft.bcsignwalls.api.SignWallController;
import de.brimera.bcbow.BCBow;

public class BCBowSignWallManager {

    /**
     * Stored as Object and cast back in both places where it is used.
     */
    private final Object controller;
    
    public BCBowSignWallManager(BCBow plugin) {
        this.controller = new BCBowSignWallController(plugin);
        BCSignWallsPlugin swp = (BCSignWallsPlugin) plugin.getServer().getPluginManager().getPlugin("bcsignwalls");
        swp.registerPluginController("bow", (SignWallController) controller);
    }
    
    public BCBowSignWallController getSwController() {
        return (BCBowSignWallController) controller;
    }
}

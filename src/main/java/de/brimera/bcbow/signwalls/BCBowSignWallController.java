/*
 * Builds lobby walls when the sign-wall plugin asks for them, and keeps each one so
 * updateArenaWalls can refresh them all. getWall accepts only the name "lobbywall". Its argument
 * is the first arena key, with 1 used when the argument is null or empty. A non-numeric argument
 * or any other name gives null.
 */
package de.brimera.bcbow.signwalls;

import de.bibercraft.bcsignwalls.api.SignWallController;
import de.bibercraft.bcsignwalls.wall.SignWall;
import de.brimera.bcbow.BCBow;

import java.util.ArrayList;

public class BCBowSignWallController implements SignWallController {

    public BCBowSignWallController(BCBow plugin) {
        this.plugin = plugin;
        this.walls = new ArrayList<>();
    }
    
    private final BCBow plugin;
    private final ArrayList<ArenaWall> walls;

    public void updateArenaWalls() {
        for(ArenaWall w:walls) {
            w.updateAllDisplayWalls();
        }
    }
    @Override
    public SignWall getWall(String name, String arg) {
        switch(name){
            case "lobbywall":
                try {
                    ArenaWall w;
                    if(arg == null || arg.equals("")) {
                        w = new ArenaWall(plugin, 1);
                    } else {
                        w = new ArenaWall(plugin, Integer.parseInt(arg));
                    }
                    // Every wall handed out is kept; this list only grows.
                    walls.add(w);
                    return w;
                }catch(NumberFormatException e) {
                }
            // After a NumberFormatException, control falls through to here and on to the null
            // return.
            default:
        }
        return null;
    }
    
}

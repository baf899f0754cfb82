// Stand-in for bcSignWalls' sign wall (de.bibercraft.bcsignwalls.wall), written for bcBow's stand-in server.
package de.bibercraft.bcsignwalls.wall;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * A wall of signs whose content a plug-in supplies. It is placed once (kept in memory only), as a
 * rectangle whose top-left sign is at its origin, with columns along +x and rows going down.
 */
public abstract class SignWall {

    private static final BcWallSign BLANK = new BcWallSign();

    /** Where the wall is shown; null until it is placed. */
    private Display display;

    public SignWall() {
    }

    /** The signs for a wall of this size, indexed [row][col], row 0 at the top. */
    public abstract BcWallSign[][] getContent(int width, int height);

    /** Fetches the content again and writes it where this wall is shown. */
    public void updateAllDisplayWalls() {
        if (display != null) {
            render(display);
        }
    }

    /**
     * Used by the stand-in plug-in's signwall command (not by bcBow): shows this wall at origin
     * with the given size, draws it, and prints it to log.
     */
    public void display(Location origin, int width, int height, Logger log) {
        display = new Display(origin, width, height, log);
        render(display);
    }

    /**
     * Used by the stand-in plug-in's click handler (not by bcBow): the commands of this wall's
     * sign at the block, or null when the block is not one of this wall's signs.
     */
    public ArrayList<String> getCommandsAt(Block block) {
        Display d = display;
        if (d == null) {
            return null;
        }
        int col = block.getX() - d.origin.getBlockX();
        int row = d.origin.getBlockY() - block.getY();
        if (block.getWorld() == d.origin.getWorld() && block.getZ() == d.origin.getBlockZ()
                && col >= 0 && col < d.width && row >= 0 && row < d.height) {
            return d.shown[row][col].commands;
        }
        return null;
    }

    private void render(Display d) {
        BcWallSign[][] content = getContent(d.width, d.height);
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < d.height; row++) {
            for (int col = 0; col < d.width; col++) {
                d.shown[row][col] = content[row][col] == null ? BLANK : content[row][col];
            }
            for (int line = 0; line < 4; line++) {
                text.append('\n').append('|');
                for (int col = 0; col < d.width; col++) {
                    text.append(String.format(" %-15s |", ChatColor.stripColor(d.shown[row][col].lines[line])));
                }
            }
        }
        // The log gets the wall only when what it shows has changed.
        if (!text.toString().equals(d.printed)) {
            d.printed = text.toString();
            d.log.info("Sign wall at " + d.origin.getWorld().getName() + " (" + d.origin.getBlockX() + ", "
                    + d.origin.getBlockY() + ", " + d.origin.getBlockZ() + "), " + d.width + "x" + d.height + ":" + text);
        }
    }

    private static final class Display {
        final Location origin;
        final int width;
        final int height;
        final Logger log;
        final BcWallSign[][] shown;
        String printed;

        Display(Location origin, int width, int height, Logger log) {
            this.origin = origin;
            this.width = width;
            this.height = height;
            this.log = log;
            this.shown = new BcWallSign[height][width];
        }
    }
}

// Stand-in for bcSignWalls' sign of a wall (de.bibercraft.bcsignwalls.wall), written for bcBow's stand-in server.
package de.bibercraft.bcsignwalls.wall;

import java.util.ArrayList;

/**
 * The four lines of one sign and the commands a click on it runs as the clicking player. Missing
 * or null lines are blank; lines longer than 15 characters are cut without splitting a colour code.
 */
public class BcWallSign {

    private static final int MAX_LINE = 15;

    final String[] lines = new String[4];
    final ArrayList<String> commands;

    public BcWallSign() {
        this(null, null);
    }

    public BcWallSign(String[] lines) {
        this(lines, null);
    }

    public BcWallSign(String[] lines, ArrayList<String> commands) {
        for (int i = 0; i < 4; i++) {
            this.lines[i] = cut(lines != null && i < lines.length ? lines[i] : null);
        }
        this.commands = commands == null ? new ArrayList<>() : new ArrayList<>(commands);
    }

    private static String cut(String line) {
        if (line == null) {
            return "";
        }
        if (line.length() <= MAX_LINE) {
            return line;
        }
        String s = line.substring(0, MAX_LINE);
        // Drop a colour mark whose code letter was cut off, or half of a surrogate pair.
        while (!s.isEmpty() && (s.charAt(s.length() - 1) == '\u00a7' || Character.isHighSurrogate(s.charAt(s.length() - 1)))) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}

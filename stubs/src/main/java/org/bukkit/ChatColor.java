// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit;

import java.util.regex.Pattern;

/** Colour and format codes; toString() is the two characters '\u00a7' and the code. */
public enum ChatColor {
    BLACK('0'),
    DARK_GREEN('2'),
    DARK_RED('4'),
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    YELLOW('e'),
    WHITE('f'),
    BOLD('l'),
    RESET('r');

    private static final char COLOR_CHAR = '\u00a7';
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]");

    private final String text;

    ChatColor(char code) {
        this.text = new String(new char[]{COLOR_CHAR, code});
    }

    @Override
    public String toString() {
        return text;
    }

    /** The text without any colour or format codes; null stays null. */
    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }
}

// Replaces bcCore (the maker's library) for bcBow: string helpers.
package de.bibercraft.bccore.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * A substring that never throws: begin and end are clamped to the text.
     *
     * @return the part from begin to end, "" if nothing is left, null for null
     */
    public static String secSubString(String s, int begin, int end) {
        if (s == null) {
            return null;
        }
        int b = Math.max(0, Math.min(begin, s.length()));
        int e = Math.max(0, Math.min(end, s.length()));
        return b >= e ? "" : s.substring(b, e);
    }
}

/* Stand-in for the maker's utilities library: string checks. */
package edu.belsavel.utilities;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

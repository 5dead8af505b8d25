/* Stand-in for the maker's utilities library: switches read from system properties. */
package edu.belsavel.utilities;

public final class SystemProperties {
    public static final String DEVELOPER_MODE = "mptui.developerMode";

    private SystemProperties() {
    }

    public static boolean isDeveloperMode() {
        return Boolean.getBoolean(DEVELOPER_MODE);
    }
}

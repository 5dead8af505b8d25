/* Stand-in for the maker's utilities library: switches read from system properties. */
package edu.belsavel.utilities;

public final class SystemProperties {
    public static final String DEVELOPER_MODE = "mptui.developerMode";

    private SystemProperties() {
    }

    /** True when the system property mptui.developerMode is "true" (any case). */
    public static boolean isDeveloperMode() {
        return Boolean.getBoolean(DEVELOPER_MODE);
    }
}

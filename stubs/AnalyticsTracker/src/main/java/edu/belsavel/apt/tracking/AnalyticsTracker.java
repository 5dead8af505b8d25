/* Stand-in for the maker's analytics tracker: only the categories that actions are tagged with; it records nothing. */
package edu.belsavel.apt.tracking;

/**
 * Analytics are not collected by this stand-in; the class only carries the category that the
 * project's actions name.
 */
public final class AnalyticsTracker {

    /** The area of the application an action belongs to. FE: the front end (the UI). */
    public enum Category {
        FE
    }

    private AnalyticsTracker() {
    }
}

/* Stand-in for the maker's analytics tracker: only the categories that actions are tagged with; it records nothing. */
package edu.belsavel.apt.tracking;

public final class AnalyticsTracker {

    /** FE: the front end (the UI). */
    public enum Category {
        FE
    }

    private AnalyticsTracker() {
    }
}

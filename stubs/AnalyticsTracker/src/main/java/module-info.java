/* Stand-in for the maker's analytics tracker module: only the category enum, records nothing. */
module AnalyticsTracker {
    exports edu.belsavel.apt.tracking;
}

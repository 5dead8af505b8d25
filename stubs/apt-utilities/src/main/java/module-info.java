/* Stand-in for the maker's APT utilities module: a pair (Tuple2) and a two-way result (Either). */
module edu.belsavel.apt.utilities {
    exports edu.belsavel.apt.utilities;
}

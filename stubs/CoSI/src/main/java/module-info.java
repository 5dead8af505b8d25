/* Stand-in for the maker's CoSI library: reactive values and the constraints that re-run when they change. */
module edu.belsavel.CoSI {
    exports edu.belsavel.CoSI;
    exports edu.belsavel.CoSI.collections;
}

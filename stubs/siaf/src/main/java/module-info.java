/* Stand-in for the maker's SIAF library: an empty module; the project requires it but calls nothing of it. */
module edu.belsavel.siaf {
}

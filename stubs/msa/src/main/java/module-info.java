/* Stand-in for the maker's MSA instrument model: geometry, projection, operability and slitlets of the shutter array. */
module edu.belsavel.msa {
    requires transitive edu.belsavel.libmpt;
    requires transitive edu.belsavel.jwst.prd;
    requires transitive edu.belsavel.utilities;

    exports edu.belsavel.jwst.msa.instrument;
    exports edu.belsavel.jwst.msa.instrument.quadrants;
}

/* Stand-in for the maker's project reference data: the spectral overlap shutter offset maps. */
module edu.belsavel.jwst.prd {
    exports edu.belsavel.jwst.prd.msa;
}

/* Stand-in for the maker's MSA instrument model: the shutter counts of the array. */
package edu.belsavel.jwst.msa.instrument;

/** Four quadrants of 365 shutters along dispersion ("rows") by 171 along the spatial direction ("columns"). */
public final class MsaDimensions {

    private static final int ROWS_PER_QUADRANT = 365;
    private static final int COLUMNS_PER_QUADRANT = 171;

    private MsaDimensions() {
    }

    public static int getMaxRowsPerQuadrant() {
        return ROWS_PER_QUADRANT;
    }

    public static int getMaxRows() {
        return 2 * ROWS_PER_QUADRANT;
    }

    public static int getMaxColumnsPerQuadrant() {
        return COLUMNS_PER_QUADRANT;
    }

    public static int getMaxColumns() {
        return 2 * COLUMNS_PER_QUADRANT;
    }
}

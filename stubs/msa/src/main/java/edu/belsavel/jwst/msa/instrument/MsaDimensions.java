/* Stand-in for the maker's MSA instrument model: the shutter counts of the array. */
package edu.belsavel.jwst.msa.instrument;

/**
 * Four quadrants of 365 shutters along dispersion ("rows" here) by 171 along the spatial
 * direction ("columns"). The whole array is 730 by 342.
 */
public final class MsaDimensions {

    private static final int ROWS_PER_QUADRANT = 365;
    private static final int COLUMNS_PER_QUADRANT = 171;

    private MsaDimensions() {
    }

    /** Shutters along dispersion in one quadrant. */
    public static int getMaxRowsPerQuadrant() {
        return ROWS_PER_QUADRANT;
    }

    /** Shutters along dispersion across the array (two quadrants). */
    public static int getMaxRows() {
        return 2 * ROWS_PER_QUADRANT;
    }

    /** Shutters along the spatial direction in one quadrant. */
    public static int getMaxColumnsPerQuadrant() {
        return COLUMNS_PER_QUADRANT;
    }

    /** Shutters along the spatial direction across the array (two quadrants). */
    public static int getMaxColumns() {
        return 2 * COLUMNS_PER_QUADRANT;
    }
}

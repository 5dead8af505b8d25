/* Stand-in for the maker's MSA instrument model: one shutter of the array. */
package edu.belsavel.jwst.msa.instrument.quadrants;

import edu.belsavel.jwst.msa.instrument.MsaDimensions;
import edu.belsavel.libmpt.instrument.InstrumentModel;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * A shutter by global indices, dispersion 1..730 and spatial 1..342; within a quadrant dispersion runs right to left
 * and spatial top down. Instances are shared; INVALID_LOCATION stands for "no shutter".
 */
public final class MsaLocation implements InstrumentModel.ShutterIndex {

    private static final int ROWS_PER_QUADRANT = MsaDimensions.getMaxRowsPerQuadrant();
    private static final int COLUMNS_PER_QUADRANT = MsaDimensions.getMaxColumnsPerQuadrant();
    private static final int ROWS = MsaDimensions.getMaxRows();
    private static final int COLUMNS = MsaDimensions.getMaxColumns();

    public static final MsaLocation INVALID_LOCATION = new MsaLocation(0, 0);

    /** Spatial-major: index (spatial - 1) * ROWS + dispersion - 1. */
    private static final MsaLocation[] sUniverse = new MsaLocation[ROWS * COLUMNS];

    static {
        for (int s = 1; s <= COLUMNS; s++) {
            for (int d = 1; d <= ROWS; d++) {
                sUniverse[(s - 1) * ROWS + d - 1] = new MsaLocation(d, s);
            }
        }
    }

    private final int fDispersion;
    private final int fSpatial;

    private MsaLocation(int dispersion, int spatial) {
        fDispersion = dispersion;
        fSpatial = spatial;
    }

    public static boolean isQuadrantLocationValid(int quadrantDispersion, int quadrantSpatial) {
        return quadrantDispersion >= 1 && quadrantDispersion <= ROWS_PER_QUADRANT
                && quadrantSpatial >= 1 && quadrantSpatial <= COLUMNS_PER_QUADRANT;
    }

    public static boolean isLocationValid(int dispersion, int spatial) {
        return dispersion >= 1 && dispersion <= ROWS && spatial >= 1 && spatial <= COLUMNS;
    }

    public static MsaLocation getLocation(int dispersion, int spatial) {
        return isLocationValid(dispersion, spatial) ? sUniverse[(spatial - 1) * ROWS + dispersion - 1] : INVALID_LOCATION;
    }

    public static MsaLocation getLocation(Quadrant quadrant, int quadrantDispersion, int quadrantSpatial) {
        if (quadrant == null || !isQuadrantLocationValid(quadrantDispersion, quadrantSpatial)) {
            return INVALID_LOCATION;
        }
        return getLocation(quadrantDispersion + (quadrant.isLeft() ? ROWS_PER_QUADRANT : 0),
                quadrantSpatial + (quadrant.isTop() ? 0 : COLUMNS_PER_QUADRANT));
    }

    public static Stream<MsaLocation> getUniverseStream() {
        return Arrays.stream(sUniverse);
    }

    public static MsaLocation atFramePoint(double dispersion, double spatial) {
        QuadRegion region = MsaQuadRegionModel.getRegionContaining(dispersion, spatial);
        if (region == null) {
            return INVALID_LOCATION;
        }
        double width = region.getSize().getDispersion() / ROWS_PER_QUADRANT;
        double height = region.getSize().getSpatial() / COLUMNS_PER_QUADRANT;
        int fromLeft = (int) Math.floor((dispersion - region.getTL().getDispersion()) / width);
        int fromTop = (int) Math.floor((spatial - region.getTL().getSpatial()) / height);
        return getLocation(region.getQuadrant(), ROWS_PER_QUADRANT - fromLeft, fromTop + 1);
    }

    public MsaFramePoint getTopLeft() {
        QuadRegion region = MsaQuadRegionModel.getRegion(quadrant());
        double width = region.getSize().getDispersion() / ROWS_PER_QUADRANT;
        double height = region.getSize().getSpatial() / COLUMNS_PER_QUADRANT;
        return new MsaFramePoint(region.getTL().getDispersion() + (ROWS_PER_QUADRANT - quadrantDispersion()) * width,
                region.getTL().getSpatial() + (quadrantSpatial() - 1) * height);
    }

    @Override
    public boolean isValid() {
        return fDispersion != 0;
    }

    @Override
    public int dispersion() {
        return fDispersion;
    }

    @Override
    public int spatial() {
        return fSpatial;
    }

    @Override
    public int quadrant() {
        return isValid() ? getQuadrant().getNumber() : 0;
    }

    public Quadrant getQuadrant() {
        if (!isValid()) {
            return null;
        }
        boolean left = fDispersion > ROWS_PER_QUADRANT;
        boolean top = fSpatial <= COLUMNS_PER_QUADRANT;
        return left ? (top ? Quadrant.Q3 : Quadrant.Q4) : (top ? Quadrant.Q1 : Quadrant.Q2);
    }

    @Override
    public int quadrantDispersion() {
        return fDispersion > ROWS_PER_QUADRANT ? fDispersion - ROWS_PER_QUADRANT : fDispersion;
    }

    @Override
    public int quadrantSpatial() {
        return fSpatial > COLUMNS_PER_QUADRANT ? fSpatial - COLUMNS_PER_QUADRANT : fSpatial;
    }

    public String toStringRelative() {
        return isValid() ? "Q" + quadrant() + " shutter (" + quadrantDispersion() + ", " + quadrantSpatial() + ")" : "No shutter";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MsaLocation && ((MsaLocation) o).fDispersion == fDispersion && ((MsaLocation) o).fSpatial == fSpatial;
    }

    @Override
    public int hashCode() {
        return fSpatial * 1024 + fDispersion;
    }

    /** Global indices, usable as an element id ("D12S40"). */
    @Override
    public String toString() {
        return "D" + fDispersion + "S" + fSpatial;
    }
}

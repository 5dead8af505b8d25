/*
 * Keeps the search area (center, width, height) and the step size, and packs them into a
 * SearchGridSpecification. One constraint fills the center and size from a heat map extent, built
 * from the primary candidates, the aperture position angle and a strategy's padding, whenever all
 * three are available. A second constraint counts the grid pointings from the current area and
 * step size. A planner context loads the four fields; a null context locks them and resets the
 * step size to 30.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.strategy.FieldAssesmentStrategy;
import edu.belsavel.libmpt.planner.strategy.HeatMapExtent;
import edu.belsavel.libmpt.planner.strategy.MsaSearchEngine;
import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.SearchGridFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.CosiCoordinatesField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiTinaField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Optional;

public class SearchGridModel extends MptUIModelImpl {

    public static final String SEARCH_AREA_CENTER = "Center";
    public static final String SEARCH_AREA_WIDTH = "Width";
    public static final String SEARCH_AREA_HEIGHT = "Height";
    public static final String SEARCH_STEP_SIZE = "Search Step Size";

    private final CosiCoordinatesField fSearchAreaCenter =
            new CosiCoordinatesField(this, SEARCH_AREA_CENTER, false);

    private final CosiTinaField<Double> fSearchAreaWidth =
            new CosiConstrainedDouble(this, SEARCH_AREA_WIDTH, true, 0d, 1_296_000d);

    private final CosiTinaField<Double> fSearchAreaHeight =
            new CosiConstrainedDouble(this, SEARCH_AREA_HEIGHT, true, 0d, 1_296_000d);

    /**
     * Package-private and with no upper bound, unlike width and height.
     */
    final CosiTinaField<Double> fSearchStepSize =
            new CosiConstrainedDouble(this, SEARCH_STEP_SIZE, true, 0d, null);

    /**
     * Holds a derived count only; it is not among the form properties passed to setProperties.
     */
    private final CosiObject<Integer> fNumberOfPointings = new CosiObject<>();

    private final CandidateSets fCandidates;
    private final PlanApa fApa;

    static {
        FormFactory.registerFormBuilder(SearchGridModel.class, new SearchGridFormBuilder());
    }

    public SearchGridModel(CandidateSets candidates, PlanApa planApa) {
        fCandidates = candidates;
        fApa = planApa;

        setProperties(
                fSearchAreaCenter,
                fSearchAreaHeight,
                fSearchAreaWidth,
                fSearchStepSize);

        Cosi.completeInitialization(this, SearchGridModel.class);
    }

    public int numberOfPointings() {
        // An uncounted grid reads as 0 pointings.
        Integer value = fNumberOfPointings.get();
        return value == null ? 0 : value;
    }

    /**
     * Each field may be unset; any null is passed into the specification as is.
     */
    public SearchGridSpecification getSpecification() {
        final Double searchStepSize = fSearchStepSize.get();
        final Coords searchAreaCenter = fSearchAreaCenter.get();
        final Double searchAreaHeight = fSearchAreaHeight.get();
        final Double searchAreaWidth = fSearchAreaWidth.get();

        return new SearchGridSpecification(searchStepSize, searchAreaCenter, searchAreaHeight, searchAreaWidth);
    }

    /**
     * Leaves the fields as they are when the planner state holds no search grid, and unlike
     * updateOnNullContext it doesn't touch the step size.
     */
    @Override
    public void updateFromContext(MptUIContext context) {
        fSearchStepSize.setEditable(true);
        fSearchAreaCenter.setEditable(true);
        fSearchAreaHeight.setEditable(true);
        fSearchAreaWidth.setEditable(true);

        SearchGridSpecification searchGridSpecification = context.getPlannerState().getSearchGridSpecification();
        if (searchGridSpecification != null) {
            setSearchGrid(searchGridSpecification);
        }
    }

    public void setSearchGrid(SearchGridSpecification searchGridSpecification) {
        fSearchStepSize.set(searchGridSpecification.getSearchStepSize());
        fSearchAreaCenter.set(searchGridSpecification.getSearchAreaCenter());
        fSearchAreaHeight.set(searchGridSpecification.getSearchAreaHeight());
        fSearchAreaWidth.set(searchGridSpecification.getSearchAreaWidth());
    }

    @Override
    public void updateOnNullContext() {
        fSearchStepSize.setEditable(false);
        fSearchAreaCenter.setEditable(false);
        fSearchAreaHeight.setEditable(false);
        fSearchAreaWidth.setEditable(false);

        // With no context the step size falls back to 30 while the fields stay locked.
        fSearchStepSize.set(30d);
    }

    /**
     * Returns null when the primary candidate set, the padding or the aperture position angle is
     * missing, which leaves the search area fields unchanged.
     */
    private HeatMapExtent calculateExtent() {
        SourceCatalog candidates = fCandidates.getPrimaryCandidateSet();
        Point2D.Double padding = this.getPadding();
        Optional<Angle> aperturePA = fApa.getAperturePA();
        if ((candidates == null) || (padding == null) || (!aperturePA.isPresent())) {
            return null;
        }
        return HeatMapExtent.calculateExtent(candidates.getCandidates(), aperturePA.get(), padding, null);
    }

    private Point2D.Double getPadding() {
        // Creates a fresh strategy on each call only to read its padding.
        FieldAssesmentStrategy heatMapStrategy = MsaSearchEngine.createStrategy(MsaInstrumentModel.getInstance(), "name");
        return heatMapStrategy.getPadding();
    }

    public SearchArea getSearchArea() {
        // Builds a new specification from the current field values on each call.
        return getSpecification().getSearchArea();
    }

    public SourceCatalog getPrimaries() {
        return fCandidates.getPrimaryCandidateSet();
    }

    /**
     * The count is the number of x steps times y steps, so 4 by 3 gives 12 pointings. It is
     * cleared when there is no area or when the step size is null, zero or negative.
     */
    @CosiConstraint
    private void constraintUpdateNumberOfPointings() {
        Double searchStepSize = fSearchStepSize.get();
        SearchArea searchArea = getSearchArea();
        if (searchArea != null && searchStepSize != null && searchStepSize > 0) {
            int xSteps = searchArea.getXSteps(searchStepSize);
            int ySteps = searchArea.getYSteps(searchStepSize);
            fNumberOfPointings.set(xSteps * ySteps);
        } else {
            fNumberOfPointings.set(null);
        }
    }

    /**
     * Whenever an extent can be computed, it overwrites the center, width and height, including
     * values loaded from context or typed in. The center goes through MsaCoords.arcsecs before it
     * is stored as Coords.
     */
    @CosiConstraint
    private void constraintUpdateSearchAreaParameters() {
        HeatMapExtent extent = calculateExtent();
        if (extent != null) {
            Coords coords = MsaCoords.arcsecs(extent.getCenter()).getCoords();
            fSearchAreaCenter.set(coords);
            fSearchAreaWidth.set(extent.getXLength());
            fSearchAreaHeight.set(extent.getYLength());
        }
    }
}

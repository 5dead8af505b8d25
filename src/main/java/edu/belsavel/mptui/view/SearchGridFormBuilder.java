/*
 * Builds the search-grid form: a center editor spanning several columns, then width, height and
 * step-size editors, each with a grey explanatory label, the last of which reports how many
 * pointings will be tested. A CoSI constraint checks that every corner of the search area has a
 * primary candidate within a threshold distance and keeps a warning diagnostic on the center field
 * to match. The threshold is half the larger search-area side, but never less than
 * APPROXIMATE_MSA_FOV.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.mptui.model.SearchGridModel;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.Set;

import javax.swing.JLabel;

public class SearchGridFormBuilder extends TinaFormBuilder<SearchGridModel> {

    /**
     * 2.4 arcminutes, that is 144 arcseconds, is the smallest corner-to-source threshold the
     * warning check uses.
     */
    private static final Angle APPROXIMATE_MSA_FOV = Angle.arcmins(2.4);

    public SearchGridFormBuilder() {
        Cosi.completeInitialization(this, SearchGridFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        return "right:max(85dlu;pref), 5dlu," + // Column 1 - Label Column
                "fill:max(80dlu;pref), 3dlu, " + // Column 2 - Txt Edit Field
                "left:max(20dlu;pref), 3dlu, " + // Column 3 - First width label or entry
                "left:max(10dlu;pref), 3dlu, " + // Column 4 - Middle int label or entry
                "fill:max(80dlu;pref), 3dlu, " + // Column 5 - Second width label or entry
                "left:max(80dlu;pref):grow";    // Column 6 - Explanatory text / warnings
    }

    @Override
    protected void appendEditors() {
        appendExplanatoryTextRow("Search Area Dimensions:");
        appendFieldLabel(SearchGridModel.SEARCH_AREA_CENTER);
        appendFieldEditor(SearchGridModel.SEARCH_AREA_CENTER, 8);
        nextLine();

        addFieldWithExplanation(SearchGridModel.SEARCH_AREA_WIDTH, "<html><font color=#404040>Arcseconds");
        addFieldWithExplanation(SearchGridModel.SEARCH_AREA_HEIGHT, "<html><font color=#404040>Arcseconds");
        // The count is read when the form is built, so it stays current only through rebuilds.
        // Zero prints "No pointings will be tested." and 25 prints "25 pointings will be tested."
        addFieldWithExplanation(SearchGridModel.SEARCH_STEP_SIZE,
                "<html><font color=#404040>Arcseconds. " +
                        String.format("%s pointings will be tested.",
                                (getFormModel().numberOfPointings() > 0) ? getFormModel().numberOfPointings() : "No"));
    }

    /**
     * Places a label, a one-column editor and the explanation filling the rest of the row, then
     * breaks the line, so each call takes its own row.
     */
    private void addFieldWithExplanation(final String aFieldName, final String aExplanatoryText) {
        appendFieldLabel(aFieldName);
        appendFieldEditor(aFieldName, 1);
        append(new JLabel(aExplanatoryText), -1000);
        nextLine();
    }

    @Override
    protected boolean shouldRebuildForm() {
        SearchGridModel formModel = getFormModel();
        if (formModel != null) {
            // The value is ignored, and the call matters only as a read of the pointing count
            // during this method. With no model, the decision falls to the superclass.
            formModel.numberOfPointings();
            return true;
        }
        return super.shouldRebuildForm();
    }

    @CosiConstraint(priority = 20)
    private void cosiSearchAreaNearPoints() {
        if (getFormModel() == null) {
            return;
        }

        SourceCatalog primaries = getFormModel().getPrimaries();
        SearchArea searchArea = getFormModel().getSearchArea();
        // Without a primary catalog or a search area the check is skipped, and the diagnostic is
        // left as it was.
        if ((primaries == null) || (searchArea == null)) {
            return;
        }

        // Width and height are taken as arcseconds. Example: 600 by 200 gives a radius of 300
        // arcseconds, above 144, so 300 is used; 120 by 60 gives 60 arcseconds, so the
        // 2.4-arcminute floor applies.
        Angle searchAreaRadius = Angle.arcsecs(Math.max(searchArea.getWidth(), searchArea.getHeight()) / 2.0);
        Angle maxDistanceThresholdForPoints = searchAreaRadius.isLessThan(APPROXIMATE_MSA_FOV) ? APPROXIMATE_MSA_FOV : searchAreaRadius;

        // The final argument turns the warning on when at least one corner has no primary within
        // the threshold.
        DiagnosticManager.ensureDiagnostic(
            getTinaField(SearchGridModel.SEARCH_AREA_CENTER),
            "Search Area relative to primary candidates",
            "MSA Planner",
            Severity.WARNING,
            "Part or all of the search area is too far outside the field of primary sources.",
            String.format(
                "This warning is issued when the primary candidate set does not contain a point within %s of " +
                    "each corner of the search area.  This can mean that the search area is much larger than necessary " +
                    "or does not overlap the candidate set.",
                maxDistanceThresholdForPoints
            ),
            !doesSearchAreaMatchSources(primaries.getCandidates(), maxDistanceThresholdForPoints)
        );
    }

    private boolean doesSearchAreaMatchSources(Set<? extends Source> aSources, Angle aMaxDistance) {
        SearchArea searchArea = getFormModel().getSearchArea();
        if (searchArea != null) {
            for (Coords corner : searchArea.getCorners()) {
                // A corner passes if any source lies within the distance, inclusive. An empty
                // source set fails at the first corner, and a missing search area counts as
                // matching.
                if (!aSources.stream().anyMatch(source -> aMaxDistance.isGreaterThanOrEqual(corner.distanceTo(source.position())))) {
                    return false;
                }
            }
        }
        return true;
    }

}

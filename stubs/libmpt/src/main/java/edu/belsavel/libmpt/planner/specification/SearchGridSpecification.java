/* Stand-in for the maker's planner library: the grid of pointings the planner tries. */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.util.coords.Coords;

/** Step, width and height in arcseconds. Any value may be null while the form is incomplete. */
public final class SearchGridSpecification {

    private final Double fSearchStepSize;
    private final Coords fSearchAreaCenter;
    private final Double fSearchAreaHeight;
    private final Double fSearchAreaWidth;

    public SearchGridSpecification(Double searchStepSize, Coords searchAreaCenter, Double searchAreaHeight, Double searchAreaWidth) {
        fSearchStepSize = searchStepSize;
        fSearchAreaCenter = searchAreaCenter;
        fSearchAreaHeight = searchAreaHeight;
        fSearchAreaWidth = searchAreaWidth;
    }

    public Double getSearchStepSize() {
        return fSearchStepSize;
    }

    public Coords getSearchAreaCenter() {
        return fSearchAreaCenter;
    }

    public Double getSearchAreaHeight() {
        return fSearchAreaHeight;
    }

    public Double getSearchAreaWidth() {
        return fSearchAreaWidth;
    }

    /** The area, or null when its centre, width or height is missing. */
    public SearchArea getSearchArea() {
        if (fSearchAreaCenter == null || fSearchAreaWidth == null || fSearchAreaHeight == null) {
            return null;
        }
        return new SearchArea(fSearchAreaCenter, fSearchAreaWidth, fSearchAreaHeight);
    }
}

/* Stand-in for the maker's planner library: everything the planner is asked to do. */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.planner.rules.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.util.angle.Angle;

public class PlannerSpecification<S extends MsaSlitlet, W extends MsaSweetSpot> {

    private Angle fPlanAngle;
    private CandidateSpecification fCandidates;
    private SlitletSpecification<S, W> fSlitSpecification;
    private PointingSpecification fPointingSpecification;
    private GratingSpecification fGratingSpecification;
    private SearchGridSpecification fSearchGridSpecification;
    private SearchParametersSpecification fSearchParameters;
    private String fPlanName;

    public Angle getPlanAngle() {
        return fPlanAngle;
    }

    public void setPlanAngle(Angle planAngle) {
        fPlanAngle = planAngle;
    }

    public CandidateSpecification getCandidates() {
        return fCandidates;
    }

    public void setCandidates(CandidateSpecification candidates) {
        fCandidates = candidates;
    }

    public SlitletSpecification<S, W> getSlitSpecification() {
        return fSlitSpecification;
    }

    public void setSlitSpecification(SlitletSpecification<S, W> slitSpecification) {
        fSlitSpecification = slitSpecification;
    }

    public PointingSpecification getPointingSpecification() {
        return fPointingSpecification;
    }

    public void setPointingSpecification(PointingSpecification pointingSpecification) {
        fPointingSpecification = pointingSpecification;
    }

    public GratingSpecification getGratingSpecification() {
        return fGratingSpecification;
    }

    public void setGratingSpecification(GratingSpecification gratingSpecification) {
        fGratingSpecification = gratingSpecification;
    }

    public SearchGridSpecification getSearchGridSpecification() {
        return fSearchGridSpecification;
    }

    public void setSearchGridSpecification(SearchGridSpecification searchGridSpecification) {
        fSearchGridSpecification = searchGridSpecification;
    }

    public SearchParametersSpecification getSearchParameters() {
        return fSearchParameters;
    }

    public void setSearchParameters(SearchParametersSpecification searchParameters) {
        fSearchParameters = searchParameters;
    }

    public String getPlanName() {
        return fPlanName;
    }

    public void setPlanName(String planName) {
        fPlanName = planName;
    }
}

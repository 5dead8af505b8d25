/*
 * Callbacks the planning UI needs from its host application. They show sources and shutter
 * configurations, supply grating/filter choices and the angle and guide-star services, turn plans
 * into an observation, and report the proposal and observation identifiers.
 */
package edu.belsavel.mptui.api;

import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.model.Grating;
import edu.belsavel.libmpt.model.GratingFilter;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.mptui.model.AngleAvailabilityService;

import java.util.List;
import java.util.Optional;

public interface MptUiActions {

    public void viewSources(String candidateSetName, Iterable<? extends Source> sources);

    public void viewShutters(Configuration configuration, PointingAndOrient pointing);

    /**
     * MptUIContext.availableGratingFilters passes this list through unchanged.
     */
    public List<GratingFilter> getGratingFilter();

    public Optional<Tuple2<String, String>> gratingSelectionDiagnostic(List<Grating> allGratings,
            boolean fillerMode);

    /**
     * AperturePA requires a non-null angle service and computes theta only while the service is
     * enabled.
     */
    public AngleAvailabilityService getAngleService();

    public GuideStarService getGuideStarService();

    public void createObservation(List<Plan> plans);

    public void applyPlans(List<Plan> plansUsed);

    public boolean isMOSObservationSelected();

    public List<Plan> plansUsed(List<Plan> candidate);

    public String getProposalID();

    public Integer getObservationID();

}

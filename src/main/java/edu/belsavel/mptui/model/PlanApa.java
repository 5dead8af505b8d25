package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.util.angle.Angle;

import java.util.Optional;

/**
 * The Plan Angle section: the planned aperture PA, pointed at the centre of the primary candidate
 * list, with the true angle to target from the context's angle service.
 */
public class PlanApa extends AperturePA implements MptUIModel {

    private final CandidateSets fCandidateSets;

    private final CosiObject<MptUIContext> fContext = new CosiObject<>();

    public PlanApa(CandidateSets candidateSets) {
        super(AngleAvailabilityService.DISABLED);
        fCandidateSets = candidateSets;
        Cosi.completeInitialization(this, PlanApa.class);
    }

    public Angle getPlannedApa() {
        return fPlannedApa.get();
    }

    @Override
    public void contextSelected(MptUIContext context) {
        fContext.set(context);
        if (context != null) {
            updateFromContext(context);
        } else {
            updateOnNullContext();
        }
    }

    @Override
    public MptUIContext getContext() {
        return fContext.get();
    }

    @Override
    public void updateFromContext(MptUIContext context) {
        setAngleService(context.getActionProvider().getAngleService());
        // Without a stored angle the current one is kept, as the other sections do.
        Angle planAngle = context.getPlannerState().getPlanAngle();
        if (planAngle != null) {
            setAperturePA(planAngle);
        }
    }

    @Override
    public void updateOnNullContext() {
        setAngleService(AngleAvailabilityService.DISABLED);
    }

    @CosiConstraint
    private void cosiPointingFromPrimaries() {
        // The pointing is the centre of the primary list; without one the APA stays locked.
        setPointing(Optional.ofNullable(fCandidateSets.getPrimaryCandidateSet())
                .map(SourceCatalog::getCenter)
                .orElse(null));
    }
}

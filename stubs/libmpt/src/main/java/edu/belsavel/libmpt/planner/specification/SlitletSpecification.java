/* Stand-in for the maker's planner library: the slitlet and the centering constraint of a plan. */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.planner.rules.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;

public final class SlitletSpecification<S extends MsaSlitlet, W extends MsaSweetSpot> {

    private final S fSlitlet;
    private final W fSweetSpot;

    public SlitletSpecification(S slitlet, W sweetSpot) {
        fSlitlet = slitlet;
        fSweetSpot = sweetSpot;
    }

    public S getSlitlet() {
        return fSlitlet;
    }

    public W getSweetSpot() {
        return fSweetSpot;
    }
}

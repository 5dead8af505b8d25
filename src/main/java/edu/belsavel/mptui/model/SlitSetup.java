/*
 * Holds the chosen slitlet and source centering constraint as two selections limited to their
 * enums' values, and packages them as a SlitletSpecification. It starts on the middle slitlet and
 * the first centering value. A selected context's stored specification replaces both when there is
 * one, and the section is read-only without a context. nodOptions derives the nod counts from the
 * current slitlet's patterns.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.SlitSetupFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * The Slit Setup section: the slitlet and the source centering constraint. The nod options of the
 * Pointing Setup follow the slitlet.
 */
public class SlitSetup extends MptUIModelImpl {

    public static final String SLITLET = "Slitlet";
    public static final String SOURCE_CENTERING = "Source Centering Constraint";

    private final CosiConstrainedSelection<MSA_SLITLET> fSlitlet =
            CosiConstrainedSelection.<MSA_SLITLET>builder(this, SLITLET, true)
                    .setLegalValues(MSA_SLITLET.values())
                    .build();

    private final CosiConstrainedSelection<SWEETSPOT_THROUGHPUT> fSweetSpot =
            CosiConstrainedSelection.<SWEETSPOT_THROUGHPUT>builder(this, SOURCE_CENTERING, true)
                    .setLegalValues(SWEETSPOT_THROUGHPUT.values())
                    .build();

    static {
        FormFactory.registerFormBuilder(SlitSetup.class, new SlitSetupFormBuilder());
    }

    public SlitSetup() {
        setProperties(fSlitlet, fSweetSpot);
        // Picks the middle of the enum at index length / 2: index 1 of three values, index 2 of
        // four.
        fSlitlet.set(MSA_SLITLET.values()[MSA_SLITLET.values().length / 2]);
        fSweetSpot.set(SWEETSPOT_THROUGHPUT.values()[0]);
        Cosi.completeInitialization(this, SlitSetup.class);
    }

    public MSA_SLITLET getSlitlet() {
        return fSlitlet.get();
    }

    public SWEETSPOT_THROUGHPUT getSweetSpot() {
        return fSweetSpot.get();
    }

    /**
     * The numbers of nods that the slitlet's nod patterns offer, smallest first; none without a
     * slitlet.
     */
    public Collection<Integer> nodOptions() {
        MSA_SLITLET slitlet = getSlitlet();
        if (slitlet == null) {
            return Collections.emptySet();
        }
        // Counts the shutters of each nod pattern. The TreeSet sorts and drops repeats, so
        // patterns of 3, 2 and 3 shutters give [2, 3].
        return slitlet.getNodPatterns().stream()
                .map(pattern -> pattern.getShutters().size())
                .collect(Collectors.toCollection(TreeSet::new));
    }

    public SlitletSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> getSpecification() {
        // Builds a new specification on each call from the current selections.
        return new SlitletSpecification<>(getSlitlet(), getSweetSpot());
    }

    @Override
    public void updateFromContext(MptUIContext context) {
        SlitletSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> specification = context.getPlannerState().getSlitSpecification();
        // Without a stored specification, both selections keep their current values.
        if (specification != null) {
            fSlitlet.set(specification.getSlitlet());
            fSweetSpot.set(specification.getSweetSpot());
        }
        setEditable(true);
    }

    @Override
    public void updateOnNullContext() {
        setEditable(false);
    }
}

/*
 * Keeps the pointing options (whether to nod, how many nods, fixed dithers, partially completed
 * sources, minimum dither points) and a list of dither offset children, and packs them into a
 * PointingSpecification for the planner. The allowed nod counts come from the slit setup: they
 * give the default count, the selection's options, and the fallback when nodding is off.
 * updateFromContext reloads every field and rebuilds the offset list from the planner state. The
 * constructor and updateShutterTable both make sure a locked zero offset is among the children.
 * Two constraint methods keep the nod count within the slit setup's options and tie the minimum
 * dither points range to the offset count.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PointingSetupFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.CosiTinaField;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class PointingSetup extends MptUIModelImpl {

    public static final String SHOULD_NOD = "Nod in slitlet";
    public static final String NUMBER_OF_NODS = "Number of Nods";
    public static final String FIXED_DITHERS = "Fixed Dithers";

    public static final String PARTIALLY_COMPLETED_SOURCES = "Partially Completed Sources";
    public static final String MINIMUM_DITHER_POINTS = "Minimum Dither Points";


    /**
     * Supplies the nod options and the slitlet whose first nod pattern gives a fallback nod count;
     * it must be set before any nod value is computed.
     */
    private final SlitSetup fSlitSetup;

    private final CosiBooleanField fShouldNod =
            new CosiBooleanField(this, SHOULD_NOD, false);
    private final CosiBooleanField fFixedDithers =
            new CosiBooleanField(this, FIXED_DITHERS, false);

    private final CosiTinaField<Integer> fNumberOfNods;

    private final CosiBooleanField fPartiallyCompletedSources =
            new CosiBooleanField(this, PARTIALLY_COMPLETED_SOURCES, false);

    /**
     * Starts with the range 1 to 99; cosiMinimumDitherPointsLimit later replaces these bounds
     * depending on whether fixed dithers are on.
     */
    private final CosiConstrainedInt fMinimumDitherPoints =
            new CosiConstrainedInt(this, MINIMUM_DITHER_POINTS, false, 1, 99);

    /**
     * Called from the static block, so the tree rules are registered when the class is
     * initialized, before any instance exists.
     */
    public static void registerTreeRulesAdapters() {
        TinaDocumentTreeNode.registerAdapter(PointingSetupTreeRules.class, PointingSetup.class);
    }

    static {
        FormFactory.registerFormBuilder(PointingSetup.class, new PointingSetupFormBuilder());
        registerTreeRulesAdapters();
    }

    /**
     * Offsets are built as (dispersion, spatial), the same order updateShutterTable uses, so a new
     * offset starts at 5 in dispersion and 0 spatially rather than duplicating the locked zero
     * offset.
     */
    public final CreationAction fDitherOffsetCreationAction = new CreationAction<ShutterOffsetTde>(ShutterOffsetTde.class, this, "New Dither Offset", null, "Creates a new Dither Offset.") {
        @Override
        public ShutterOffsetTde makeInstance() {
            return new ShutterOffsetTde(5, 0);
        }
    };

    public PointingSetup(SlitSetup slitSetup) {
        fSlitSetup = slitSetup;

        // fSlitSetup is already assigned above, so the largest nod option can be read here and
        // used both as the initial text and as the value.
        final Integer defaultNods = getDefaultNods();
        fNumberOfNods =
                CosiConstrainedSelection.builder(this, NUMBER_OF_NODS, false)
                        .setInitialStringValue(defaultNods.toString())
                        .buildAuto(fSlitSetup::nodOptions);
        fNumberOfNods.set(defaultNods);

        // The zero offset is added before setProperties and completeInitialization, so the model
        // starts with one offset child.
        this.addDefaultDitherOffset();

        this.setProperties(fShouldNod, fNumberOfNods, fFixedDithers, fPartiallyCompletedSources, fMinimumDitherPoints);

        // Runs last, once every field and child is in place.
        Cosi.completeInitialization(this, PointingSetup.class);
    }

    private Integer getDefaultNods() {
        // Picks the largest allowed nod count: options {1, 2, 3} give 3, and an empty collection
        // gives 1.
        return fSlitSetup.nodOptions().stream().max(Integer::compare).orElse(1);
    }

    public SlitSetup getSlitSetup() {
        return fSlitSetup;
    }

    public List<InstrumentModel.ShutterOffset> getFixedDitherOffsets() {
        return getChildren(ShutterOffsetTde.class).stream()
                .map(ShutterOffsetTde::getShutterOffset)
                .collect(Collectors.toList());
    }

    public boolean isFixedDither() {
        return fFixedDithers.get();
    }

    public int numberOfNods() {
        // An unset count reads as 0.
        return Optional.ofNullable(fNumberOfNods.get()).orElse(0);
    }

    public PointingSpecification.DitherType getDitherType() {
        return fFixedDithers.get() ? PointingSpecification.DitherType.FIXED
                : PointingSpecification.DitherType.NONE;
    }

    public boolean isPartiallyCompletedSources() {
        return fPartiallyCompletedSources.get();
    }

    public PointingSpecification getSpecification() {
        final PointingSpecification.DitherType ditherType = getDitherType();
        final List<InstrumentModel.ShutterOffset> fixedDitherOffsets = getFixedDitherOffsets();
        // When nodding, the chosen count is used, or if none is chosen, the shutter count of the
        // slitlet's first nod pattern. When not nodding, the largest option is used, so options
        // {2, 3} give 3.
        final int numberOfNods = fShouldNod.get()
                ? Optional.ofNullable(fNumberOfNods.get())
                         .orElse(fSlitSetup.getSlitlet().getNodPattern(0).getShutters().size())
                : getDefaultNods();
        return new PointingSpecification(
                numberOfNods,
                fShouldNod.get(),
                ditherType,
                fixedDitherOffsets,
                isPartiallyCompletedSources(),
                fMinimumDitherPoints.get());
    }

    public boolean doesNod() {
        return fShouldNod.get();
    }

    @Override
    public void updateFromContext(MptUIContext context) {
        // Both check boxes are unlocked first so that the loaded values can be applied; the whole
        // model is made editable afterwards even when the planner state holds no specification.
        fShouldNod.setEditable(true);
        fFixedDithers.setEditable(true);
        PointingSpecification pointingSpecification = context.getPlannerState().getPointingSpecification();
        if (pointingSpecification != null) {
            fShouldNod.set(pointingSpecification.getShouldNod());
            fFixedDithers.set(pointingSpecification.getDitherType().equals(PointingSpecification.DitherType.FIXED));
            // A stored count of 0 means none was chosen, so it is replaced by the largest nod
            // option.
            fNumberOfNods.set(pointingSpecification.getNumberOfNods() == 0 ? getDefaultNods() : pointingSpecification.getNumberOfNods());
            updateShutterTable(pointingSpecification.getFixedDitherOffsets());
            fPartiallyCompletedSources.set(pointingSpecification.isPartiallyCompletedSources());
            fMinimumDitherPoints.set(pointingSpecification.getMinimumDitherPoints());
        }
        setEditable(true);
    }

    @Override
    public void updateOnNullContext() {
        setEditable(false);
    }

    private void addDefaultDitherOffset() {
        final ShutterOffsetTde defaultDitherOffset = new ShutterOffsetTde(0, 0);
        // Locked so that the zero offset can't be edited from the form.
        defaultDitherOffset.setEditable(false);
        add(defaultDitherOffset, true);
    }

    /**
     * Replaces every offset child with the given offsets, then makes sure a zero offset exists.
     * The first zero offset found is locked; if there is none, a new locked one is appended, so
     * the input [(5,0)] gives [(5,0), (0,0)].
     */
    private void updateShutterTable(List<? extends InstrumentModel.ShutterOffset> inputOffsets) {
        removeAll(ShutterOffsetTde.class);
        for (InstrumentModel.ShutterOffset ditherOffset : inputOffsets) {
            add(new ShutterOffsetTde(ditherOffset.getDispersionOffset(), ditherOffset.getSpatialOffset()), true);
        }
        ShutterOffsetTde defaultDitherOffset = getChildren(ShutterOffsetTde.class).stream()
                .filter(ditherOffset -> ditherOffset.getShutterOffset().isZero())
                .findFirst()
                .orElse(null);
        if (defaultDitherOffset == null) {
            addDefaultDitherOffset();
        } else {
            defaultDitherOffset.setEditable(false);
        }
    }

    @CosiConstraint
    private void cosiNumberOfNods() {
        final Collection<Integer> nodOptions = fSlitSetup.nodOptions();
        fNumberOfNods.setRequired(doesNod());
        // A count that the slit setup still offers is kept; any other becomes the largest option.
        final Integer numberOfNods = fNumberOfNods.getWithoutDependencies();
        if (numberOfNods == null || !nodOptions.contains(numberOfNods)) {
            fNumberOfNods.setValue(nodOptions.stream().max(Integer::compare).orElse(1));
        }
        fNumberOfNods.setEditable(doesNod() && nodOptions.size() > 1);
    }

    @CosiConstraint
    private void cosiMinimumDitherPointsLimit() {
        final Integer min = isFixedDither() ? 1 : null;
        final Integer max = isFixedDither() ?  Math.max(1, getChildren(ShutterOffsetTde.class).size()) : null;

        fMinimumDitherPoints.setRange(min, max);
        fMinimumDitherPoints.setEditable(isPartiallyCompletedSources());

        if (!isPartiallyCompletedSources()) {
            fMinimumDitherPoints.set(null);
        }
    }
}

/* Stand-in for the maker's planner library: the planner, a plain greedy search over the grid of pointings. */
package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;
import edu.belsavel.libmpt.model.GratingFilter;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.libmpt.planner.strategy.MsaSearchEngine;
import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

/**
 * A greedy planner: per configuration set (one per dither) it tries the grid's pointings, placing primaries whose
 * slitlet is centred, operable and free of overlapping spectra (by weight, or in seeded shuffles), keeps the best
 * pointing, then adds fillers. Exposures are gratings x nods per configuration.
 */
public class ConcretePlanRule implements PlanRule {

    /** Grid pointings tried per configuration set at most (the grid is thinned). */
    public static final int MAX_POINTINGS = 225;

    private static final long SEED = 0x5EED_2024L;
    private static final int DEFAULT_SHUFFLES = 10;

    private final InstrumentModel fModel;
    private final PlannerSpecification<?, ?> fSpecification;
    private final Function<String, Optional<SourceCatalog>> fCatalogs;

    /** guideStarService is not asked: this planner does not select guide stars. */
    public ConcretePlanRule(InstrumentModel model, PlannerSpecification<?, ?> specification, GuideStarService guideStarService,
                            Function<String, Optional<SourceCatalog>> candidateSetNameToCandidateSet) {
        fModel = model;
        fSpecification = specification;
        fCatalogs = candidateSetNameToCandidateSet;
    }

    /** Empty when cancelled; an incomplete specification throws IllegalArgumentException. */
    @Override
    public Optional<Plan> generatePlan(ProgressReporter reporter) {
        ProgressReporter progress = reporter == null ? ProgressReporter.SILENT : reporter;
        try {
            return new Run(progress).execute();
        } finally {
            progress.done();
        }
    }

    private final class Run {

        private final ProgressReporter fProgress;
        private final SourceCatalog fPrimaryCatalog;
        private final SourceCatalog fFillerCatalog;
        private final Angle fApa;
        private final List<Integer> fSlitlet;
        private final double fMargin;
        private final List<Integer> fNods;
        private final List<ShutterOffset> fDithers;
        private final int fMinimumDitherPoints;
        private final List<GratingFilter> fGratings;
        private final boolean fUseWeights;
        private final int fShuffles;
        private final int fConfigurations;
        private final boolean fIgnoreStuckOpen;
        private final int fRange;
        private final Configuration fBase;
        private final Map<Integer, List<Integer>> fStuckOpenByRow = new HashMap<>();
        private final List<Coords> fPointings;
        private final long fGridSize;
        private final MsaPoint fPitch;
        private final MsaSearchEngine fEngine = MsaSearchEngine.forModel(fModel);

        Run(ProgressReporter progress) {
            fProgress = progress;
            PlannerSpecification<?, ?> spec = require(fSpecification, "a planner specification");
            CandidateSpecification candidates = require(spec.getCandidates(), "candidate lists");
            String primaryName = require(candidates.getPrimaries(), "a primary candidate list");
            fPrimaryCatalog = fCatalogs.apply(primaryName)
                    .orElseThrow(() -> new IllegalArgumentException("Unknown primary candidate list " + primaryName));
            fFillerCatalog = candidates.getFillers() == null ? null : fCatalogs.apply(candidates.getFillers()).orElse(null);
            fApa = require(spec.getPlanAngle(), "a plan angle");

            SlitletSpecification<?, ?> slit = spec.getSlitSpecification();
            MsaSlitlet slitlet = slit == null ? null : slit.getSlitlet();
            fSlitlet = slitlet == null ? List.of(0) : slitlet.getShutterOffsets();
            fMargin = slit == null || slit.getSweetSpot() == null ? 0.0 : slit.getSweetSpot().getMargin();

            PointingSpecification pointing = spec.getPointingSpecification();
            List<Integer> nods = List.of(0);
            if (pointing != null && pointing.getShouldNod() && slitlet != null && !slitlet.getNodPatterns().isEmpty()) {
                nods = slitlet.getNodPatterns().stream()
                        .filter(p -> p.getShutters().size() == pointing.getNumberOfNods())
                        .findFirst().orElse(slitlet.getNodPattern(0)).getShutters();
            }
            fNods = nods;
            boolean fixed = pointing != null && pointing.getDitherType() == PointingSpecification.DitherType.FIXED
                    && !pointing.getFixedDitherOffsets().isEmpty();
            fDithers = fixed ? pointing.getFixedDitherOffsets() : List.of(new ShutterOffset(0, 0));
            fMinimumDitherPoints = pointing != null && pointing.isPartiallyCompletedSources() && pointing.getMinimumDitherPoints() != null
                    ? pointing.getMinimumDitherPoints() : fDithers.size();

            GratingSpecification gratings = spec.getGratingSpecification();
            fGratings = gratings == null ? List.of() : gratings.getGratings();
            SearchParametersSpecification parameters = spec.getSearchParameters();
            fUseWeights = parameters != null && parameters.getUseWeights();
            fShuffles = parameters != null && parameters.getEnableMonteCarlo()
                    ? Math.max(1, Optional.ofNullable(parameters.getMonteCarloShuffles()).orElse(DEFAULT_SHUFFLES)) : 0;
            fConfigurations = parameters != null && parameters.getNumberOfConfigurations() != null
                    ? Math.max(1, parameters.getNumberOfConfigurations()) : fDithers.size();
            fIgnoreStuckOpen = parameters != null && parameters.getIgnoreStuckOpen();
            fRange = MsaShutterConflictModel.conflictRange(spec);

            fBase = fModel.getBaseConfiguration();
            fBase.getShutterStates().forEach((shutter, state) -> {
                if (state == ShutterState.STUCK_OPEN) {
                    fStuckOpenByRow.computeIfAbsent(shutter.spatial(), r -> new ArrayList<>()).add(shutter.dispersion());
                }
            });
            fPitch = fModel.getShutterPitch();

            Coords centre = fPrimaryCatalog.getCenter();
            if (centre == null) {
                throw new IllegalArgumentException("The primary candidate list " + primaryName + " is empty");
            }
            SearchGridSpecification grid = spec.getSearchGridSpecification();
            SearchArea area = grid == null ? null : grid.getSearchArea();
            double step = grid == null || grid.getSearchStepSize() == null ? 0.0 : grid.getSearchStepSize();
            fPointings = area == null ? List.of(centre) : area.getPointings(step, MAX_POINTINGS);
            fGridSize = area == null ? 1 : (long) area.getXSteps(step) * area.getYSteps(step);
        }

        Optional<Plan> execute() {
            Set<Source> primaries = new LinkedHashSet<>(ordered(fPrimaryCatalog.getCandidates()));
            Set<Source> usedFillers = new LinkedHashSet<>();
            List<PlannedConfiguration> configurations = new ArrayList<>();
            List<PlannedExposure> exposures = new ArrayList<>();
            int groups = (fConfigurations + fDithers.size() - 1) / fDithers.size();
            double score = 0.0;
            for (int group = 0; group < groups; group++) {
                List<ShutterOffset> dithers = fDithers.subList(0, Math.min(fDithers.size(), fConfigurations - group * fDithers.size()));
                int required = Math.max(1, Math.min(fMinimumDitherPoints, dithers.size()));
                List<List<Source>> orders = orders(new ArrayList<>(primaries), group);
                Attempt best = null;
                for (int i = 0; i < fPointings.size(); i++) {
                    if (fProgress.isCancelled()) {
                        return Optional.empty();
                    }
                    fProgress.progress((group * fPointings.size() + i) / (double) (groups * fPointings.size()),
                            String.format("Configuration set %d of %d: pointing %d of %d", group + 1, groups, i + 1, fPointings.size()));
                    Attempt attempt = evaluate(fPointings.get(i), dithers, primaries, orders, required);
                    if (best == null || attempt.fScore > best.fScore) {
                        best = attempt;
                    }
                }
                if (fFillerCatalog != null) {
                    List<Source> fillers = ordered(fFillerCatalog.getCandidates());
                    fillers.removeAll(fPrimaryCatalog.getCandidates());
                    fillers.removeAll(usedFillers);
                    List<Map<Source, ShutterIndex>> spots = spots(best.fPointings, fillers);
                    for (Source filler : fillers) {
                        best.place(filler, spots, required, best.fFillers);
                    }
                }
                for (int j = 0; j < dithers.size(); j++) {
                    build(configurations.size() + 1, best, j, configurations, exposures);
                    primaries.removeAll(best.fPrimaries.get(j).keySet());
                    usedFillers.addAll(best.fFillers.get(j).keySet());
                }
                score += best.fScore;
            }
            fProgress.progress(1.0, "Plan complete");
            PlannerSpecification<?, ?> spec = fSpecification;
            String name = spec.getPlanName() == null || spec.getPlanName().isBlank() ? "Plan" : spec.getPlanName();
            Set<Source> drivers = new LinkedHashSet<>();
            Set<Source> fillers = new LinkedHashSet<>();
            configurations.forEach(c -> {
                drivers.addAll(c.getDrivers());
                fillers.addAll(c.getFillers());
            });
            String description = String.format("%d of %d primaries and %d fillers in %d configurations and %d exposures at APA %.2f;"
                            + " spectral overlap %d shutters; %d of %d grid pointings tried%s.",
                    drivers.size(), fPrimaryCatalog.getCandidates().size(), fillers.size(), configurations.size(),
                    exposures.size(), fApa.inDegrees(), fRange, fPointings.size(), fGridSize,
                    fShuffles > 0 ? ", " + fShuffles + " Monte-Carlo shuffles" : "");
            return Optional.of(new Plan(name, fApa, fPrimaryCatalog, description, spec, configurations, exposures, score));
        }

        private List<Source> ordered(Collection<Source> sources) {
            List<Source> result = new ArrayList<>(sources);
            if (fUseWeights) {
                result.sort(Comparator.comparingDouble(Source::getWeight).reversed());
            }
            return result;
        }

        private List<List<Source>> orders(List<Source> base, int group) {
            if (fShuffles == 0) {
                return List.of(base);
            }
            Random random = new Random(SEED + group);
            List<List<Source>> orders = new ArrayList<>();
            for (int k = 0; k < fShuffles; k++) {
                List<Source> order = new ArrayList<>(base);
                Collections.shuffle(order, random);
                orders.add(order);
            }
            return orders;
        }

        private Attempt evaluate(Coords pointing, List<ShutterOffset> dithers, Collection<Source> primaries,
                                 List<List<Source>> orders, int required) {
            PointingAndOrient centre = new PointingAndOrient(MsaCoords.fromCoords(pointing), fApa);
            List<PointingAndOrient> pointings = new ArrayList<>();
            for (ShutterOffset dither : dithers) {
                pointings.add(dither.isZero() ? centre : new PointingAndOrient(
                        fModel.getPointingForShutterOffset(dither.getDispersionOffset(), dither.getSpatialOffset(), centre), fApa));
            }
            List<Map<Source, ShutterIndex>> spots = spots(pointings, primaries);
            Attempt best = null;
            for (List<Source> order : orders) {
                Attempt attempt = new Attempt(pointings);
                for (Source source : order) {
                    if (attempt.place(source, spots, required, attempt.fPrimaries)) {
                        attempt.fScore += fUseWeights ? source.getWeight() : 1.0;
                    }
                }
                if (best == null || attempt.fScore > best.fScore) {
                    best = attempt;
                }
            }
            return best;
        }

        /** Per pointing, the shutter each source could be placed in, ignoring the other sources. */
        private List<Map<Source, ShutterIndex>> spots(List<PointingAndOrient> pointings, Collection<Source> sources) {
            List<Map<Source, ShutterIndex>> result = new ArrayList<>();
            for (PointingAndOrient pointing : pointings) {
                Map<Source, ShutterIndex> spots = new HashMap<>();
                fEngine.candidateSetInMsaFrame(sources, pointing).forEach((source, point) -> fModel.getShutterIndex(point)
                        .filter(shutter -> isCentred(fModel.getPositionInShutter(point).orElseThrow()) && isUsable(shutter))
                        .ifPresent(shutter -> spots.put(source, shutter)));
                result.add(spots);
            }
            return result;
        }

        private boolean isCentred(MsaPoint fraction) {
            double margin = fMargin * fPitch.getDispersion();
            double d = fraction.getDispersion() * fPitch.getDispersion();
            double s = fraction.getSpatial() * fPitch.getSpatial();
            return d >= margin && fPitch.getDispersion() - d >= margin && s >= margin && fPitch.getSpatial() - s >= margin;
        }

        /** Every shutter of the slitlet exists in the same quadrant, opens, and is clear of stuck-open spectra. */
        private boolean isUsable(ShutterIndex shutter) {
            for (int offset : fSlitlet) {
                Optional<ShutterIndex> member = fModel.getShutterIndex(shutter.dispersion(), shutter.spatial() + offset);
                if (member.isEmpty() || member.get().quadrant() != shutter.quadrant()
                        || fBase.shutterState(member.get()) == ShutterState.STUCK_CLOSED) {
                    return false;
                }
                if (!fIgnoreStuckOpen && overlaps(fStuckOpenByRow.get(member.get().spatial()), shutter.dispersion())) {
                    return false;
                }
            }
            return true;
        }

        private boolean overlaps(List<Integer> dispersions, int dispersion) {
            return dispersions != null && dispersions.stream().anyMatch(d -> Math.abs(d - dispersion) < fRange);
        }

        private void build(int number, Attempt attempt, int j, List<PlannedConfiguration> configurations, List<PlannedExposure> exposures) {
            Configuration.ModifiableConfiguration shutters = fBase.modifiableCopy();
            List<ShutterIndex> placed = new ArrayList<>(attempt.fPrimaries.get(j).values());
            placed.addAll(attempt.fFillers.get(j).values());
            for (ShutterIndex shutter : placed) {
                for (int offset : fSlitlet) {
                    fModel.getShutterIndex(shutter.dispersion(), shutter.spatial() + offset)
                            .ifPresent(member -> shutters.shutterState(member, ShutterState.OPEN));
                }
            }
            Set<Source> drivers = attempt.fPrimaries.get(j).keySet();
            Set<Source> fillers = attempt.fFillers.get(j).keySet();
            String name = "c" + number;
            PointingAndOrient pointing = attempt.fPointings.get(j);
            PlannedConfiguration configuration = new PlannedConfiguration(name, shutters, drivers, fillers, pointing);
            configurations.add(configuration);

            Set<Source> targets = new LinkedHashSet<>(drivers);
            targets.addAll(fillers);
            Set<Source> known = new LinkedHashSet<>(fPrimaryCatalog.getCandidates());
            if (fFillerCatalog != null) {
                known.addAll(fFillerCatalog.getCandidates());
            }
            int exposure = 0;
            for (GratingFilter grating : fGratings.isEmpty() ? Arrays.asList((GratingFilter) null) : fGratings) {
                for (int nod : fNods) {
                    PointingAndOrient nodded = nod == 0 ? pointing
                            : new PointingAndOrient(fModel.getPointingForShutterOffset(0, nod, pointing), pointing.getApa());
                    ConfigurationMetaData metaData = ConfigurationMetaData.of(shutters,
                            fEngine.getLocationSourceMap(fEngine.candidateSetInMsaFrame(known, nodded)), drivers, fillers);
                    exposures.add(new PlannedExposure(name + "e" + (++exposure), nodded, grating, targets, configuration, metaData));
                }
            }
        }

        private <T> T require(T value, String what) {
            if (value == null) {
                throw new IllegalArgumentException("The planner needs " + what);
            }
            return value;
        }

        private final class Attempt {

            private final List<PointingAndOrient> fPointings;
            private final List<Map<Integer, List<Integer>>> fRows = new ArrayList<>();
            private final List<Map<Source, ShutterIndex>> fPrimaries = new ArrayList<>();
            private final List<Map<Source, ShutterIndex>> fFillers = new ArrayList<>();
            private double fScore;

            Attempt(List<PointingAndOrient> pointings) {
                fPointings = pointings;
                for (int j = 0; j < pointings.size(); j++) {
                    fRows.add(new HashMap<>());
                    fPrimaries.add(new LinkedHashMap<>());
                    fFillers.add(new LinkedHashMap<>());
                }
            }

            /** Places the source at every dither where it fits, if it fits at least at the required number. */
            boolean place(Source source, List<Map<Source, ShutterIndex>> spots, int required, List<Map<Source, ShutterIndex>> into) {
                List<Integer> fitting = new ArrayList<>();
                for (int j = 0; j < fPointings.size(); j++) {
                    ShutterIndex shutter = spots.get(j).get(source);
                    if (shutter != null && fits(fRows.get(j), shutter)) {
                        fitting.add(j);
                    }
                }
                if (fitting.size() < required) {
                    return false;
                }
                for (int j : fitting) {
                    ShutterIndex shutter = spots.get(j).get(source);
                    for (int offset : fSlitlet) {
                        fRows.get(j).computeIfAbsent(shutter.spatial() + offset, r -> new ArrayList<>()).add(shutter.dispersion());
                    }
                    into.get(j).put(source, shutter);
                }
                return true;
            }

            private boolean fits(Map<Integer, List<Integer>> rows, ShutterIndex shutter) {
                for (int offset : fSlitlet) {
                    if (overlaps(rows.get(shutter.spatial() + offset), shutter.dispersion())) {
                        return false;
                    }
                }
                return true;
            }
        }
    }
}

/* Stand-in for the maker's planner library: the planner's result. */
package edu.belsavel.libmpt.plan;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.util.angle.Angle;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Plan {

    private String fName;
    private final Angle fApa;
    private final SourceCatalog fCatalog;
    private final String fDescription;
    private final PlannerSpecification<?, ?> fSpecification;
    private final List<PlannedConfiguration> fConfigs;
    private final List<PlannedExposure> fExposures;
    private final double fScore;

    public Plan() {
        this("", Angle.ZERO, null, "", null, List.of(), List.of(), 0.0);
    }

    public Plan(String name, Angle apa, SourceCatalog catalog, String description, PlannerSpecification<?, ?> specification,
                List<PlannedConfiguration> configs, List<PlannedExposure> exposures, double score) {
        fName = name;
        fApa = apa;
        fCatalog = catalog == null ? null : catalog.getCatalog();
        fDescription = description;
        fSpecification = specification;
        fConfigs = List.copyOf(configs);
        fExposures = List.copyOf(exposures);
        fScore = score;
    }

    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }

    public Angle getApa() {
        return fApa;
    }

    public SourceCatalog getCatalog() {
        return fCatalog;
    }

    public SourceCatalog findCatalog() {
        return fCatalog;
    }

    public String getDescription() {
        return fDescription;
    }

    public PlannerSpecification<?, ?> getPlannerSpecification() {
        return fSpecification;
    }

    public List<PlannedConfiguration> getConfigs() {
        return fConfigs;
    }

    public List<PlannedExposure> getExposures() {
        return fExposures;
    }

    /** Placed primaries, or their summed weight when the plan used weights. */
    public double getScore() {
        return fScore;
    }

    public Set<Source> getDrivers() {
        Set<Source> drivers = new LinkedHashSet<>();
        fConfigs.forEach(c -> drivers.addAll(c.getDrivers()));
        return drivers;
    }

    public Set<Source> getFillers() {
        Set<Source> fillers = new LinkedHashSet<>();
        fConfigs.forEach(c -> fillers.addAll(c.getFillers()));
        return fillers;
    }

    @Override
    public String toString() {
        return fName;
    }
}

/* Stand-in for the maker's planner library: one exposure of a plan. */
package edu.belsavel.libmpt.plan;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.model.GratingFilter;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PlannedExposure {

    private final String fName;
    private final PointingAndOrient fPointing;
    private final GratingFilter fGratingFilter;
    private final Set<Source> fTargetSet;
    private final PlannedConfiguration fConfig;
    private final ConfigurationMetaData fMetaData;

    public PlannedExposure() {
        this("", null, null, Set.of(), null, new ConfigurationMetaData(Map.of()));
    }

    public PlannedExposure(String name, PointingAndOrient pointing, GratingFilter gratingFilter, Set<? extends Source> targetSet,
                           PlannedConfiguration config, ConfigurationMetaData metaData) {
        fName = name;
        fPointing = pointing;
        fGratingFilter = gratingFilter;
        fTargetSet = Collections.unmodifiableSet(new LinkedHashSet<>(targetSet));
        fConfig = config;
        fMetaData = metaData;
    }

    public String getName() {
        return fName;
    }

    public PointingAndOrient getPointingAndOrient() {
        return fPointing;
    }

    public GratingFilter getGratingFilter() {
        return fGratingFilter;
    }

    public Set<Source> getTargetSet() {
        return fTargetSet;
    }

    public int getTargetSetWeight() {
        return (int) Math.round(fTargetSet.stream().mapToDouble(Source::getWeight).sum());
    }

    public PlannedConfiguration getConfig() {
        return fConfig;
    }

    public ConfigurationMetaData getMetaData() {
        return fMetaData;
    }

    @Override
    public String toString() {
        return fName;
    }
}

/* Stand-in for the maker's planner library: one shutter configuration of a plan. */
package edu.belsavel.libmpt.plan;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A configuration with the primaries it was built for (drivers) and the fillers added to it. */
public final class PlannedConfiguration {

    private final String fName;
    private final Configuration fShutterConfig;
    private final Set<Source> fDrivers;
    private final Set<Source> fFillers;
    private final PointingAndOrient fPointing;

    public PlannedConfiguration(String name, Configuration shutterConfig, Set<? extends Source> drivers,
                                Set<? extends Source> fillers, PointingAndOrient pointing) {
        fName = name;
        fShutterConfig = shutterConfig;
        fDrivers = Collections.unmodifiableSet(new LinkedHashSet<>(drivers));
        fFillers = Collections.unmodifiableSet(new LinkedHashSet<>(fillers));
        fPointing = pointing;
    }

    public String getName() {
        return fName;
    }

    public Configuration getShutterConfig() {
        return fShutterConfig;
    }

    public Set<Source> getDrivers() {
        return fDrivers;
    }

    public Set<Source> getFillers() {
        return fFillers;
    }

    public PointingAndOrient getPointingAndOrient() {
        return fPointing;
    }

    @Override
    public String toString() {
        return fName;
    }
}

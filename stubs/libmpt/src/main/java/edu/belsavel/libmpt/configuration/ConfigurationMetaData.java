/* Stand-in for the maker's planner library: per-shutter metadata of one exposure. */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConfigurationMetaData {

    private static final ShutterMetaData NONE = new ShutterMetaData(ShutterMetaData.Reason.NONE, List.of());
    private static final ShutterMetaData INVALID = new ShutterMetaData(ShutterMetaData.Reason.INVALID, List.of());

    private final Map<ShutterIndex, ShutterMetaData> fShutters;

    public ConfigurationMetaData(Map<? extends ShutterIndex, ShutterMetaData> shutters) {
        fShutters = new HashMap<>(shutters);
    }

    /** PRIMARY, FILLER or CONTAMINANT by the best source in each open shutter (listed first), SLITLET when empty. */
    public static ConfigurationMetaData of(Configuration configuration, Map<? extends ShutterIndex, ? extends Collection<Source>> sourcesInShutters,
                                           Set<? extends Source> primaries, Set<? extends Source> fillers) {
        Map<ShutterIndex, ShutterMetaData> shutters = new HashMap<>();
        configuration.getShutterStates().forEach((shutter, state) -> {
            if (!state.isOpen()) {
                return;
            }
            List<Source> sources = new ArrayList<>();
            Collection<Source> inShutter = sourcesInShutters.get(shutter);
            if (inShutter != null) {
                sources.addAll(inShutter);
            }
            sources.sort((a, b) -> Integer.compare(rank(a, primaries, fillers), rank(b, primaries, fillers)));
            ShutterMetaData.Reason reason = sources.isEmpty() ? ShutterMetaData.Reason.SLITLET
                    : primaries.contains(sources.get(0)) ? ShutterMetaData.Reason.PRIMARY
                    : fillers.contains(sources.get(0)) ? ShutterMetaData.Reason.FILLER : ShutterMetaData.Reason.CONTAMINANT;
            shutters.put(shutter, new ShutterMetaData(reason, sources));
        });
        return new ConfigurationMetaData(shutters);
    }

    private static int rank(Source source, Set<? extends Source> primaries, Set<? extends Source> fillers) {
        return primaries.contains(source) ? 0 : fillers.contains(source) ? 1 : 2;
    }

    /** Never null: NONE for a shutter without metadata, INVALID for an invalid index. */
    public ShutterMetaData getShutterMetaData(ShutterIndex shutter) {
        if (shutter == null || !shutter.isValid()) {
            return INVALID;
        }
        return fShutters.getOrDefault(shutter, NONE);
    }
}

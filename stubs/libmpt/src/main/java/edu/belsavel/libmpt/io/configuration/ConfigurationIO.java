/* Stand-in for the maker's planner library: shutter configurations to and from CSV files. */
package edu.belsavel.libmpt.io.configuration;

import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/** CSV: '#' comments, a header, then "quadrant,dispersion,spatial,state,conflict" (quadrant-relative) per shutter not CLOSED or not as in the base. */
public final class ConfigurationIO {

    public static final String HEADER = "Quadrant,Dispersion,Spatial,State,Conflict";

    private ConfigurationIO() {
    }

    public static void exportConfigurationCsv(Configuration configuration, OutputStream out, InstrumentModel model) throws IOException {
        Configuration base = model.getBaseConfiguration();
        Set<ShutterIndex> shutters = new HashSet<>(configuration.getShutterStates().keySet());
        shutters.addAll(configuration.getConflicts());
        base.getShutterStates().keySet().stream()
                .filter(s -> configuration.shutterState(s) != base.shutterState(s))
                .forEach(shutters::add);
        List<ShutterIndex> sorted = shutters.stream()
                .sorted(Comparator.comparingInt(ShutterIndex::quadrant)
                        .thenComparingInt(ShutterIndex::quadrantSpatial)
                        .thenComparingInt(ShutterIndex::quadrantDispersion))
                .collect(Collectors.toList());
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write("# Shutter configuration: " + sorted.size() + " shutters differ from all closed or from the base\n");
        writer.write(HEADER + "\n");
        for (ShutterIndex shutter : sorted) {
            writer.write(shutter.quadrant() + "," + shutter.quadrantDispersion() + "," + shutter.quadrantSpatial() + ","
                    + configuration.shutterState(shutter) + "," + configuration.getConflicts().contains(shutter) + "\n");
        }
        writer.flush();
    }

    public static Configuration.ModifiableConfiguration importConfiguration(File file, InstrumentModel model) throws IOException {
        Configuration.ModifiableConfiguration configuration = model.getBaseConfiguration();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8))) {
            boolean headerSeen = false;
            int lineNumber = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                if (!headerSeen) {
                    if (!text.replace(" ", "").equalsIgnoreCase(HEADER)) {
                        throw new IOException("Line " + lineNumber + ": expected the header " + HEADER);
                    }
                    headerSeen = true;
                    continue;
                }
                String[] cells = text.split(",", -1);
                if (cells.length != 5) {
                    throw new IOException("Line " + lineNumber + ": expected 5 values, found " + cells.length);
                }
                try {
                    int quadrant = Integer.parseInt(cells[0].trim());
                    int dispersion = Integer.parseInt(cells[1].trim());
                    int spatial = Integer.parseInt(cells[2].trim());
                    ShutterState state = ShutterState.valueOf(cells[3].trim().toUpperCase(Locale.ROOT));
                    String conflict = cells[4].trim().toLowerCase(Locale.ROOT);
                    if (!conflict.equals("true") && !conflict.equals("false")) {
                        throw new IOException("Line " + lineNumber + ": conflict must be true or false");
                    }
                    ShutterIndex shutter = model.getQuadrantShutterIndex(quadrant, dispersion, spatial)
                            .orElseThrow(() -> new IOException("no shutter " + quadrant + "," + dispersion + "," + spatial));
                    configuration.restoreShutter(shutter, state, Boolean.parseBoolean(conflict));
                } catch (IllegalArgumentException | IOException e) {
                    throw new IOException("Line " + lineNumber + ": " + e.getMessage(), e);
                }
            }
            if (!headerSeen) {
                throw new IOException("Not a shutter configuration file: no header " + HEADER);
            }
            return configuration;
        }
    }
}

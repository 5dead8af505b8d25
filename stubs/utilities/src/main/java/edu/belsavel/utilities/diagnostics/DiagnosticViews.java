/* Stand-in for the maker's utilities library: filtered views of diagnostics. */
package edu.belsavel.utilities.diagnostics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public final class DiagnosticViews {
    private DiagnosticViews() {
    }

    public static Collection<Diagnostic> toCollectionRetainingSeverities(Iterable<? extends Diagnostic> diagnostics,
                                                                         Severity first, Severity... more) {
        EnumSet<Severity> severities = EnumSet.of(first, more);
        List<Diagnostic> result = new ArrayList<>();
        for (Diagnostic d : diagnostics) {
            if (severities.contains(d.getSeverity())) {
                result.add(d);
            }
        }
        return result;
    }
}

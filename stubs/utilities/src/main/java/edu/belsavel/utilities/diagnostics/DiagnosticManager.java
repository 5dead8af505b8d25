/* Stand-in for the maker's utilities library: puts a diagnostic on a target or takes it off, idempotently. */
package edu.belsavel.utilities.diagnostics;

import edu.belsavel.utilities.CollectionFormatter;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class DiagnosticManager {
    private DiagnosticManager() {
    }

    /** A Collection argument is first formatted by the source's formatter at its position (the last one serves beyond). */
    public static void ensureDiagnostic(Diagnosable target, DiagnosticConstraintTextSource text, Object source,
                                        Severity severity, boolean present, Object... args) {
        if (target == null) {
            return;
        }
        if (!present) {
            removeAll(target, new Diagnostic(target, text, source, severity, null, null));
            return;
        }
        Object[] formatted = args == null ? new Object[0] : args.clone();
        List<CollectionFormatter> formatters = text.getFormatters();
        for (int i = 0; i < formatted.length; i++) {
            if (formatted[i] instanceof Collection && formatters != null && !formatters.isEmpty()) {
                formatted[i] = formatters.get(Math.min(i, formatters.size() - 1)).format((Collection<?>) formatted[i]);
            }
        }
        ensure(target, new Diagnostic(target, text, source, severity, text.getText(formatted), text.getExplanation(formatted)));
    }

    public static void ensureDiagnostic(Diagnosable target, String name, Object source, Severity severity,
                                        String text, String explanation, boolean present) {
        if (target == null) {
            return;
        }
        Diagnostic diagnostic = new Diagnostic(target, name, source, severity, text, explanation);
        if (present) {
            ensure(target, diagnostic);
        } else {
            removeAll(target, diagnostic);
        }
    }

    /** Replaces any other diagnostic of the same key and source with this one; adding an equal one changes nothing. */
    private static void ensure(Diagnosable target, Diagnostic diagnostic) {
        Set<Diagnostic> set = target.getDiagnosticSet();
        set.removeIf(d -> d.hasSameKeyAndSource(diagnostic) && !d.equals(diagnostic));
        set.add(diagnostic);
    }

    private static void removeAll(Diagnosable target, Diagnostic diagnostic) {
        target.getDiagnosticSet().removeIf(diagnostic::hasSameKeyAndSource);
    }
}

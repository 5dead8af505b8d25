/* Stand-in for the maker's utilities library: one diagnostic (target, key, source, severity, text, explanation), a value. */
package edu.belsavel.utilities.diagnostics;

import java.util.Objects;

public final class Diagnostic {
    public static final Severity ERROR = Severity.ERROR;
    public static final Severity WARNING = Severity.WARNING;

    private final Diagnosable fTarget;
    private final Object fKey;
    private final Object fSource;
    private final Severity fSeverity;
    private final String fText;
    private final String fExplanation;

    Diagnostic(Diagnosable target, Object key, Object source, Severity severity, String text, String explanation) {
        fTarget = target;
        fKey = key;
        fSource = source;
        fSeverity = severity;
        fText = text;
        fExplanation = explanation;
    }

    public Severity getSeverity() {
        return fSeverity;
    }

    public String getText() {
        return fText;
    }

    public String getExplanation() {
        return fExplanation;
    }

    boolean hasSameKeyAndSource(Diagnostic other) {
        return Objects.equals(fKey, other.fKey) && Objects.equals(fSource, other.fSource);
    }

    @Override
    public boolean equals(Object o) {
        // The target compares by identity: its own equals/hashCode might read its diagnostics.
        if (!(o instanceof Diagnostic)) {
            return false;
        }
        Diagnostic d = (Diagnostic) o;
        return fTarget == d.fTarget && hasSameKeyAndSource(d) && fSeverity == d.fSeverity
                && Objects.equals(fText, d.fText) && Objects.equals(fExplanation, d.fExplanation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(fTarget), fKey, fSource, fSeverity, fText, fExplanation);
    }

    @Override
    public String toString() {
        return fText;
    }
}

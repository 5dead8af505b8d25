/* Stand-in for the maker's utilities library: something that carries diagnostics in a live, mutable set. */
package edu.belsavel.utilities.diagnostics;

import java.util.Set;

public interface Diagnosable {
    Set<Diagnostic> getDiagnosticSet();
}

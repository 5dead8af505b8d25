/* Stand-in for the maker's utilities library: the text and explanation of a kind of diagnostic, formatted from arguments. */
package edu.belsavel.utilities.diagnostics;

import edu.belsavel.utilities.CollectionFormatter;

import java.util.List;

public interface DiagnosticConstraintTextSource {
    List<CollectionFormatter> getFormatters();

    String getText(Object[] args);

    String getExplanation(Object[] args);
}

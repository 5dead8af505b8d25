/* Stand-in for the maker's utilities library: turns a collection argument of a diagnostic text into text. */
package edu.belsavel.utilities;

import java.util.Collection;
import java.util.stream.Collectors;

@FunctionalInterface
public interface CollectionFormatter {
    CollectionFormatter DEFAULT = items -> items.stream().map(String::valueOf).collect(Collectors.joining(", "));

    String format(Collection<?> items);
}

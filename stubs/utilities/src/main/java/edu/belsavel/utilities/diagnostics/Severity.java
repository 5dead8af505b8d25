/* Stand-in for the maker's utilities library: how serious a diagnostic is. */
package edu.belsavel.utilities.diagnostics;

public enum Severity {
    INFO,
    WARNING,
    ERROR
}

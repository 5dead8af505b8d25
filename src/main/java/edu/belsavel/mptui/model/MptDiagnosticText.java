/*
 * Lists MPT diagnostic messages, each holding a text template, an explanation template and a list
 * of collection formatters. Four constructors chain into the last one: when no explanation is
 * given the text is used as the explanation, and when no formatters are given
 * CollectionFormatter.DEFAULT is used. getText and getExplanation fill the templates by passing
 * the caller's arguments to String.format.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.utilities.CollectionFormatter;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraintTextSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * These are MPT specific diagnostic messages, kept in one place here.
 */
public enum MptDiagnosticText implements DiagnosticConstraintTextSource {

    MUST_HAVE_ONE_FILTER("A candidate set must have at least one filter.",
            "A candidate set which has no filters would be identical to the set above it."),
    /**
     * The %s placeholder receives the text that failed to parse, so callers must pass one
     * argument.
     */
    UNPARSABLE_SHUTTER_INFORMATION("Couldn't convert %s to shutter.",
            "Shutter information is given as a semicolon separated list of open shutters (all others are considered closed): q,r,c;q,r,c. " +
                    "Where q - quadrant number 1 to 4; r - row 1 to 365; c - column 1 to 171."),
    UNPARSABLE_SHUTTER_META_DATA("Couldn't convert %s to shutter meta data.",
            "Shutter information is given as a semicolon separated list of shutters: q,r,c,r,t,...,t;q,r,c,t,...,t. " +
                    "Where q - quadrant number 1 to 4; r - row 1 to 365; c - column 1 to 171;" +
                    "r - reason [t|b|i];t - target index (from candidate set)."),
    /**
     * Built with the one-argument constructor, so its explanation is the same text.
     */
    MUST_HAVE_MAX_OR_MIN_MAG("Either brightest magnitude, or faintest magnitude, or both must be specified. " +
            "Brightest mag must be numerically smaller than faintest mag. "),
    MUST_HAVE_MAX_OR_MIN_SIZE("Either a minimum size, a maximum size, or both must be specified. " +
            "If both, then maximum size must be greater than minimum."),
    MUST_HAVE_MAX_OR_MIN_VALUE("Either a minimum value, a maximum value, or both must be specified. " +
            "If both, then maximum value must be greater than minimum."),
    APA_DOES_NOT_HAVE_SUITABILITY("The selected Aperture Position Angle is not feasible."),
    /**
     * Needs two numeric arguments; for example 12.3456 and 45.0 give "...Aperture PA of 12.346 but
     * it has been assigned an Aperture PA of 45.000".
     */
    INVALID_MSA_PLAN_ORIENTATION("This observation was created with an Aperture PA of %.3f but it has been assigned an Aperture PA of %.3f",
            "The planned Aperture PA for this observation does not match the Aperture PA that has been assigned to it " +
                    "by the scheduling system. To remove this error it must be updated to use the assigned Aperture PA."),
    USE_WEIGHTS_MONTE_CARLO("Caution: Combined Shuffling + Weighting only works when weights are binned."),
    CONFIG_NOT_MULTIPLE("Caution: Requested number of configurations not a multiple of number of dithers."),
    CATALOGS_NOT_SAME("Filler candidate set should be from the same root catalog as primary candidate set.");

    /**
     * Wrapped as unmodifiable, so callers of getFormatters cannot add or remove entries.
     */
    private final List<CollectionFormatter> fCollectionFormatters;
    private final String fExplanation;
    private final String fText;

    MptDiagnosticText(String text) {
        // Text is passed twice, so the explanation equals the text.
        this(text,text,CollectionFormatter.DEFAULT);
    }

    MptDiagnosticText(String text, String explanation) {
        this(text,explanation,CollectionFormatter.DEFAULT);
    }

    MptDiagnosticText(String text, CollectionFormatter... collectionFormatter) {
        this(text,text, collectionFormatter);
    }

    MptDiagnosticText(String text, String explanation, CollectionFormatter... collectionFormatter) {
        // Arrays.asList wraps the varargs array without copying, and unmodifiableList then blocks
        // changes through the returned list.
        fCollectionFormatters = Collections.unmodifiableList(Arrays.asList(collectionFormatter));
        fExplanation = explanation;
        fText = text;
    }

    @Override
    public List<CollectionFormatter> getFormatters() {
        return fCollectionFormatters;
    }

    @Override
    public String getExplanation(Object[] args) {
        // Templates with no placeholders come back unchanged because extra arguments are ignored,
        // but a template with more placeholders than arguments throws
        // MissingFormatArgumentException.
        return String.format(fExplanation, args);
    }

    @Override
    public String getText(Object[] args) {
        // Formatted the same way as getExplanation, so it needs the same argument count.
        return String.format(fText, args);
    }
}

/* Stand-in for the maker's tina framework: a named property of a document element. */
package edu.belsavel.tina.model;

import edu.belsavel.utilities.diagnostics.Diagnosable;

/**
 * A named value of a TinaDocumentElement, with its own editable and required flags and its own
 * diagnostics. All reads are tracked by CoSI.
 */
public interface TinaField extends Diagnosable {

    String getName();

    /** The element the field belongs to (null for a free-standing field). */
    TinaDocumentElement getOwner();

    Object getValue();

    /** True when a value is given (for text: not empty; for a multi-selection: not empty). */
    boolean isSpecified();

    boolean isRequired();

    void setRequired(boolean required);

    /** See EditableFlag: a field of a locked element is locked unless unlocked after that lock. */
    boolean isEditable();

    void setEditable(boolean editable);

    /** The value as shown to the user ("" when unset). */
    String getValueAsString();

    /** What an editor shows: text that could not be read, if the last input failed, else the value. */
    String getEditText();

    /**
     * Sets the value from text typed by the user; empty text clears it. Text that cannot be read
     * leaves the value as it is and puts an ERROR diagnostic on the field until the next change.
     */
    void setValueFromString(String text);

    String getValueAsSerializationString();

    /** Same reading as setValueFromString. */
    void setValueFromSerializationString(String text);
}

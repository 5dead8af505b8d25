/* Stand-in for the maker's tina framework: a named property of a document element. */
package edu.belsavel.tina.model;

import edu.belsavel.utilities.diagnostics.Diagnosable;

/** Has its own editable and required flags and diagnostics; reads are tracked. */
public interface TinaField extends Diagnosable {

    String getName();

    Object getValue();

    boolean isSpecified();

    boolean isRequired();

    void setRequired(boolean required);

    boolean isEditable();

    void setEditable(boolean editable);

    String getValueAsString();

    /** What an editor shows: text that could not be read, if the last input failed, else the value. */
    String getEditText();

    /** Empty text clears the value; unreadable text leaves it and puts an ERROR diagnostic until the next change. */
    void setValueFromString(String text);

    String getValueAsSerializationString();

    void setValueFromSerializationString(String text);
}

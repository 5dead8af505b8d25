/* Stand-in for the maker's tina framework: a text field; empty text counts as unspecified. */
package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

public class TinaCosiStringField extends CosiTinaField<String> {

    public TinaCosiStringField(TinaDocumentElement owner, String name, boolean required) {
        super(owner, name, required);
        startValidation();
    }

    @Override
    public boolean isSpecified() {
        String value = getStoredValue();
        return value != null && !value.isEmpty();
    }

    @Override
    protected String parse(String text) {
        return text;
    }

    @Override
    protected String describeInput() {
        return "text";
    }
}

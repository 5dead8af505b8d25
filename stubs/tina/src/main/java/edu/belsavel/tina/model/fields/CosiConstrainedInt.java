/* Stand-in for the maker's tina framework: an integer field with an optional range. */
package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

public class CosiConstrainedInt extends CosiRangeField<Integer> {

    public CosiConstrainedInt(TinaDocumentElement owner, String name, boolean required, Integer minimum, Integer maximum) {
        super(owner, name, required, minimum, maximum);
        startValidation();
    }

    @Override
    protected Integer parse(String text) {
        return Integer.valueOf(text.trim());
    }

    @Override
    protected int compare(Integer first, Integer second) {
        return first.compareTo(second);
    }

    @Override
    protected String describeInput() {
        return "a whole number";
    }
}

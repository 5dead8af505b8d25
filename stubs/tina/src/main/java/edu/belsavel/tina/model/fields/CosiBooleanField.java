/* Stand-in for the maker's tina framework: a yes/no field; an unset value reads as false. */
package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.Locale;

/** get() never returns null: unset is false (isSpecified still tells whether a value was set). */
public class CosiBooleanField extends CosiTinaField<Boolean> {

    public CosiBooleanField(TinaDocumentElement owner, String name, boolean required) {
        super(owner, name, required);
        startValidation();
    }

    @Override
    public Boolean get() {
        return Boolean.TRUE.equals(super.get());
    }

    @Override
    public Boolean getWithoutDependencies() {
        return Boolean.TRUE.equals(super.getWithoutDependencies());
    }

    @Override
    public String getValueAsString() {
        return get().toString();
    }

    @Override
    protected Boolean parse(String text) {
        switch (text.trim().toLowerCase(Locale.ROOT)) {
            case "true": case "yes": case "on": case "1":
                return true;
            case "false": case "no": case "off": case "0":
                return false;
            default:
                throw new IllegalArgumentException(text);
        }
    }

    @Override
    protected String describeInput() {
        return "true or false";
    }
}

/* Stand-in for the maker's tina framework: a field whose value is one of a tracked list of legal values. */
package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** Legal values are tracked (null: none given, anything passes; else others are an ERROR); text matches their String.valueOf. */
public class CosiConstrainedSelection<T> extends CosiTinaField<T> {

    private final CosiObject<List<T>> fLegalValues = new CosiObject<>();

    private CosiConstrainedSelection(TinaDocumentElement owner, String name, boolean required) {
        super(owner, name, required);
    }

    public static <T> Builder<T> builder(TinaDocumentElement owner, String name, boolean required) {
        return new Builder<>(owner, name, required);
    }

    public void setLegalValues(Collection<? extends T> values) {
        fLegalValues.set(values == null ? null : Collections.unmodifiableList(new java.util.ArrayList<>(values)));
    }

    public List<T> getLegalValues() {
        List<T> values = fLegalValues.get();
        return values == null ? List.of() : values;
    }

    @Override
    protected T parse(String text) {
        String trimmed = text.trim();
        for (T candidate : getLegalValues()) {
            if (String.valueOf(candidate).equals(trimmed)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException(text);
    }

    @Override
    protected String checkValue(T value) {
        List<T> legal = fLegalValues.get();
        if (legal != null && !legal.contains(value)) {
            return "\"" + format(value) + "\" is not one of the choices for " + getName() + ".";
        }
        return null;
    }

    @Override
    protected String describeInput() {
        return "one of " + getLegalValues();
    }

    public static final class Builder<T> {
        private final TinaDocumentElement fOwner;
        private final String fName;
        private final boolean fRequired;
        private Collection<? extends T> fLegal;
        private String fInitial;

        private Builder(TinaDocumentElement owner, String name, boolean required) {
            fOwner = owner;
            fName = name;
            fRequired = required;
        }

        @SafeVarargs
        public final Builder<T> setLegalValues(T... values) {
            fLegal = Arrays.asList(values);
            return this;
        }

        public Builder<T> setInitialStringValue(String text) {
            fInitial = text;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <U extends T> CosiConstrainedSelection<U> build() {
            CosiConstrainedSelection<U> field = new CosiConstrainedSelection<>(fOwner, fName, fRequired);
            if (fLegal != null) {
                field.setLegalValues((Collection<? extends U>) fLegal);
            }
            return finish(field);
        }

        /** Legal values follow the supplier, re-read by a constraint. */
        public <U extends T> CosiConstrainedSelection<U> buildAuto(Supplier<? extends Collection<? extends U>> legalValues) {
            CosiConstrainedSelection<U> field = new CosiConstrainedSelection<>(fOwner, fName, fRequired);
            Cosi.createConstraint(0, () -> field.setLegalValues(legalValues.get()));
            return finish(field);
        }

        private <U> CosiConstrainedSelection<U> finish(CosiConstrainedSelection<U> field) {
            if (fInitial != null) {
                for (U candidate : field.fLegalValues.getWithoutDependencies() == null
                        ? List.<U>of() : field.fLegalValues.getWithoutDependencies()) {
                    if (String.valueOf(candidate).equals(fInitial)) {
                        field.set(candidate);
                        break;
                    }
                }
            }
            field.startValidation();
            return field;
        }
    }
}

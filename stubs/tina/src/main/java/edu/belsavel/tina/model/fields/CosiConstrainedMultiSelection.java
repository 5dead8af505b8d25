/* Stand-in for the maker's tina framework: a field whose value is a set of tracked legal values. */
package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** get() is never null (unset: empty, which is unspecified); values not among given legal values are an ERROR. */
public class CosiConstrainedMultiSelection<T> extends CosiTinaField<Set<T>> {

    private final CosiObject<List<T>> fLegalValues = new CosiObject<>();

    private CosiConstrainedMultiSelection(TinaDocumentElement owner, String name, boolean required) {
        super(owner, name, required);
    }

    public static <T> Builder<T> builder(TinaDocumentElement owner, String name, boolean required) {
        return new Builder<>(owner, name, required);
    }

    @Override
    public Set<T> get() {
        Set<T> value = super.get();
        return value == null ? Set.of() : value;
    }

    @Override
    public Set<T> getWithoutDependencies() {
        Set<T> value = super.getWithoutDependencies();
        return value == null ? Set.of() : value;
    }

    @Override
    public boolean isSpecified() {
        Set<T> value = getStoredValue();
        return value != null && !value.isEmpty();
    }

    public void setLegalValues(Collection<? extends T> values) {
        fLegalValues.set(values == null ? null : Collections.unmodifiableList(new ArrayList<>(values)));
    }


    public List<T> getLegalValues() {
        List<T> values = fLegalValues.get();
        return values == null ? List.of() : values;
    }

    @Override
    protected Set<T> emptyValue() {
        return Set.of();
    }

    @Override
    protected Set<T> parse(String text) {
        Set<T> result = new LinkedHashSet<>();
        for (String token : text.split(",")) {
            String name = token.trim();
            if (name.isEmpty()) {
                continue;
            }
            T match = null;
            for (T candidate : getLegalValues()) {
                if (String.valueOf(candidate).equals(name)) {
                    match = candidate;
                }
            }
            if (match == null) {
                throw new IllegalArgumentException(name);
            }
            result.add(match);
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    protected String format(Set<T> value) {
        return value.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    @Override
    protected String checkValue(Set<T> value) {
        List<T> legal = fLegalValues.get();
        if (legal == null) {
            return null;
        }
        List<String> illegal = value.stream().filter(v -> !legal.contains(v)).map(String::valueOf)
                .collect(Collectors.toList());
        return illegal.isEmpty() ? null : String.join(", ", illegal) + (illegal.size() == 1 ? " is" : " are")
                + " not among the choices for " + getName() + ".";
    }

    @Override
    protected String describeInput() {
        return "a comma separated list of " + getLegalValues();
    }

    public static final class Builder<T> {
        private final TinaDocumentElement fOwner;
        private final String fName;
        private final boolean fRequired;

        private Builder(TinaDocumentElement owner, String name, boolean required) {
            fOwner = owner;
            fName = name;
            fRequired = required;
        }

        public <U extends T> CosiConstrainedMultiSelection<U> build() {
            CosiConstrainedMultiSelection<U> field = new CosiConstrainedMultiSelection<>(fOwner, fName, fRequired);
            field.startValidation();
            return field;
        }
    }
}

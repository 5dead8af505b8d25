/* Stand-in for the maker's tina framework: base of the fields that keep their value in CoSI and diagnose themselves. */
package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.CoSI.collections.CosiSet;
import edu.belsavel.tina.model.EditableFlag;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.Set;

/**
 * Value and flags live in CoSI. A constraint per field (startValidation, called by the concrete constructor) keeps
 * three ERROR diagnostics: unreadable input, a missing required value, and a value checkValue refuses.
 */
public abstract class CosiTinaField<T> implements TinaField {

    /** After the value constraints (0), with the diagnostics (20). */
    public static final int VALIDATION_PRIORITY = 20;

    private static final String UNREADABLE = "Unreadable value";
    private static final String REQUIRED = "Required value";
    private static final String ILLEGAL = "Illegal value";

    private final TinaDocumentElement fOwner;
    private final String fName;
    private final CosiObject<T> fValue = new CosiObject<>();
    private final CosiBoolean fRequired;
    private final EditableFlag fEditable = new EditableFlag();
    private final CosiObject<String> fUnreadText = new CosiObject<>();
    private final CosiSet<Diagnostic> fDiagnostics = CosiSet.hashSet();
    private Cosi.Constraint fValidation;

    protected CosiTinaField(TinaDocumentElement owner, String name, boolean required) {
        fOwner = owner;
        fName = name;
        fRequired = new CosiBoolean(required);
    }

    /** Called last in concrete constructors, once everything checkValue reads exists. */
    protected final void startValidation() {
        if (fValidation == null) {
            fValidation = Cosi.createConstraint(VALIDATION_PRIORITY, this::validate);
        }
    }

    @Override
    public String getName() {
        return fName;
    }


    public T get() {
        return fValue.get();
    }

    @Override
    public T getValue() {
        return get();
    }

    public T getWithoutDependencies() {
        return fValue.getWithoutDependencies();
    }

    protected final T getStoredValue() {
        return fValue.get();
    }

    public void set(T value) {
        fValue.set(value);
        fUnreadText.set(null);
    }

    public void setValue(T value) {
        set(value);
    }

    @Override
    public boolean isSpecified() {
        return fValue.get() != null;
    }

    @Override
    public boolean isRequired() {
        return fRequired.get();
    }

    @Override
    public void setRequired(boolean required) {
        fRequired.set(required);
    }

    @Override
    public boolean isEditable() {
        return fEditable.lockStamp(fOwner == null ? -1 : fOwner.getEditLockStamp()) < 0;
    }

    @Override
    public void setEditable(boolean editable) {
        fEditable.set(editable, fOwner == null ? -1 : Cosi.withoutDependencies(fOwner::getEditLockStamp));
    }

    protected abstract T parse(String text);

    protected String format(T value) {
        return String.valueOf(value);
    }

    /** parse must read it back to an equal value. */
    protected String serialize(T value) {
        return format(value);
    }

    protected T emptyValue() {
        return null;
    }

    @Override
    public String getValueAsString() {
        T value = fValue.get();
        return value == null ? "" : format(value);
    }

    @Override
    public String getEditText() {
        String unread = fUnreadText.get();
        return unread != null ? unread : getValueAsString();
    }

    @Override
    public void setValueFromString(String text) {
        if (text == null || text.isBlank()) {
            set(emptyValue());
            return;
        }
        T value;
        try {
            value = parse(text);
        } catch (RuntimeException e) {
            fUnreadText.set(text);
            return;
        }
        set(value);
    }

    @Override
    public String getValueAsSerializationString() {
        T value = fValue.get();
        return value == null ? "" : serialize(value);
    }

    @Override
    public void setValueFromSerializationString(String text) {
        setValueFromString(text);
    }

    @Override
    public Set<Diagnostic> getDiagnosticSet() {
        return fDiagnostics;
    }

    protected String checkValue(T value) {
        return null;
    }

    protected String describeInput() {
        return "a value";
    }

    private void validate() {
        String unread = fUnreadText.get();
        report(UNREADABLE, unread != null, "Cannot read \"" + unread + "\" as " + fName + ".",
                fName + " expects " + describeInput() + "; the value was left unchanged.");
        boolean missing = isRequired() && !isSpecified();
        report(REQUIRED, missing, fName + " is required.", "A value must be given for " + fName + ".");
        T value = fValue.get();
        String problem = value == null ? null : checkValue(value);
        report(ILLEGAL, problem != null, problem, problem);
    }

    private void report(String key, boolean present, String text, String explanation) {
        DiagnosticManager.ensureDiagnostic(this, key, this, Severity.ERROR, text, explanation, present);
    }

    @Override
    public String toString() {
        return fName + "=" + getWithoutDependencies();
    }
}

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
 * Value, required and editable flags live in CoSI. A constraint per field (started by the concrete
 * class's constructor through startValidation) keeps three ERROR diagnostics up to date: input
 * that could not be read, a required field without a value, and a value that checkValue refuses
 * (out of range, not a legal choice).
 */
public abstract class CosiTinaField<T> implements TinaField {

    /** Priority of the validation constraints: after the value constraints (0), with the diagnostics (20). */
    public static final int VALIDATION_PRIORITY = 20;

    private static final String UNREADABLE = "Unreadable value";
    private static final String REQUIRED = "Required value";
    private static final String ILLEGAL = "Illegal value";

    private final TinaDocumentElement fOwner;
    private final String fName;
    private final CosiObject<T> fValue = new CosiObject<>();
    private final CosiBoolean fRequired;
    private final EditableFlag fEditable = new EditableFlag();
    /** The last text that could not be read, until the value is set again. */
    private final CosiObject<String> fUnreadText = new CosiObject<>();
    private final CosiSet<Diagnostic> fDiagnostics = CosiSet.hashSet();
    private Cosi.Constraint fValidation;

    protected CosiTinaField(TinaDocumentElement owner, String name, boolean required) {
        fOwner = owner;
        fName = name;
        fRequired = new CosiBoolean(required);
    }

    /** Concrete classes call this last in their constructors, once everything checkValue reads exists. */
    protected final void startValidation() {
        if (fValidation == null) {
            fValidation = Cosi.createConstraint(VALIDATION_PRIORITY, this::validate);
        }
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public TinaDocumentElement getOwner() {
        return fOwner;
    }

    // Value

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

    /** The stored value as it is (get() of some fields replaces an unset value by a default). */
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

    // Flags

    @Override
    public boolean isRequired() {
        return fRequired.get();
    }

    @Override
    public void setRequired(boolean required) {
        fRequired.set(required);
    }

    /** See EditableFlag: a field of a locked element is locked unless unlocked after that lock. */
    @Override
    public boolean isEditable() {
        return fEditable.lockStamp(fOwner == null ? -1 : fOwner.getEditLockStamp()) < 0;
    }

    @Override
    public void setEditable(boolean editable) {
        fEditable.set(editable, fOwner == null ? -1 : Cosi.withoutDependencies(fOwner::getEditLockStamp));
    }

    // Text

    /** Reads a value from non-blank text; throws IllegalArgumentException when it cannot. */
    protected abstract T parse(String text);

    /** The display form of a non-null value. */
    protected String format(T value) {
        return String.valueOf(value);
    }

    /** The serialized form of a non-null value; parse must read it back to an equal value. */
    protected String serialize(T value) {
        return format(value);
    }

    /** What blank text sets. */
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

    // Diagnostics

    @Override
    public Set<Diagnostic> getDiagnosticSet() {
        return fDiagnostics;
    }

    /** Null when the value is acceptable, otherwise the message saying why not. Reads are tracked. */
    protected String checkValue(T value) {
        return null;
    }

    /** A short description of what can be typed, used in the unreadable-input explanation. */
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

/* Stand-in for the maker's tina framework: base document element keeping properties, children, parent and diagnostics in CoSI. */
package edu.belsavel.tina.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.CoSI.collections.CosiSet;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Properties and children are immutable lists in CosiObjects (one write per change, tracked reads). Structural
 * changes are not synchronized (a monitor besides the CoSI lock could deadlock): one thread per element at a time.
 */
public abstract class AbstractTinaDocumentElement implements TinaDocumentElement, Diagnosable {

    private final CosiObject<List<TinaField>> fProperties = new CosiObject<>(List.of());
    private final CosiObject<List<TinaDocumentElement>> fChildren = new CosiObject<>(List.of());
    private final CosiObject<TinaDocumentElement> fParent = new CosiObject<>();
    private final EditableFlag fEditable = new EditableFlag();
    private final CosiSet<Diagnostic> fDiagnostics = CosiSet.hashSet();

    public void addProperty(TinaField field) {
        List<TinaField> properties = new ArrayList<>(fProperties.getWithoutDependencies());
        if (!properties.contains(field)) {
            properties.add(Objects.requireNonNull(field));
            fProperties.set(Collections.unmodifiableList(properties));
        }
    }

    public void setProperties(TinaField... fields) {
        fProperties.set(List.copyOf(Arrays.asList(fields)));
    }

    @Override
    public List<TinaField> getProperties() {
        return fProperties.get();
    }

    @Override
    public TinaField getTinaField(String name) {
        for (TinaField field : getProperties()) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public void add(TinaDocumentElement child, boolean adopt) {
        Objects.requireNonNull(child);
        TinaDocumentElement former = adopt ? child.getParent() : null;
        if (former != null && former != this) {
            former.remove(child);
        }
        List<TinaDocumentElement> children = new ArrayList<>(fChildren.getWithoutDependencies());
        if (!children.contains(child)) {
            children.add(child);
            fChildren.set(Collections.unmodifiableList(children));
        }
        if (adopt) {
            child.setParent(this);
        }
    }

    @Override
    public boolean remove(TinaDocumentElement child) {
        List<TinaDocumentElement> children = new ArrayList<>(fChildren.getWithoutDependencies());
        boolean removed = children.remove(child);
        if (removed) {
            fChildren.set(Collections.unmodifiableList(children));
        }
        if (removed && child.getParent() == this) {
            child.setParent(null);
        }
        return removed;
    }

    public void removeAll(Class<?> type) {
        for (Object child : getChildren(type)) {
            remove((TinaDocumentElement) child);
        }
    }

    @Override
    public void swapChildren(TinaDocumentElement first, TinaDocumentElement second) {
        List<TinaDocumentElement> children = new ArrayList<>(fChildren.getWithoutDependencies());
        int i = children.indexOf(first);
        int j = children.indexOf(second);
        if (i < 0 || j < 0) {
            throw new IllegalArgumentException("Both elements must be children of " + this);
        }
        Collections.swap(children, i, j);
        fChildren.set(Collections.unmodifiableList(children));
    }

    @Override
    public List<TinaDocumentElement> getChildren() {
        return fChildren.get();
    }

    @Override
    public <T> List<T> getChildren(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (TinaDocumentElement child : getChildren()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
        }
        return result;
    }

    @Override
    public TinaDocumentElement getParent() {
        return fParent.get();
    }

    @Override
    public void setParent(TinaDocumentElement parent) {
        fParent.set(parent);
    }

    @Override
    public boolean isEditable() {
        return getEditLockStamp() < 0;
    }

    @Override
    public long getEditLockStamp() {
        TinaDocumentElement parent = getParent();
        return fEditable.lockStamp(parent == null ? -1 : parent.getEditLockStamp());
    }

    @Override
    public void setEditable(boolean editable) {
        TinaDocumentElement parent = Cosi.withoutDependencies(this::getParent);
        fEditable.set(editable, parent == null ? -1 : Cosi.withoutDependencies(parent::getEditLockStamp));
    }

    @Override
    public void setEmbedded(boolean embedded) {
        // Nothing reads the flag in the stand-in.
    }

    @Override
    public Set<Diagnostic> getDiagnosticSet() {
        return fDiagnostics;
    }

    @Override
    public Collection<Diagnostic> getDiagnosticsIncludingChildren() {
        List<Diagnostic> all = new ArrayList<>(fDiagnostics);
        for (TinaField field : getProperties()) {
            all.addAll(field.getDiagnosticSet());
        }
        for (TinaDocumentElement child : getChildren()) {
            all.addAll(child.getDiagnosticsIncludingChildren());
        }
        return all;
    }
}

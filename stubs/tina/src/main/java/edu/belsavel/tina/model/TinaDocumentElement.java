/* Stand-in for the maker's tina framework: a node of a tina document (properties, children, parent). */
package edu.belsavel.tina.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.util.Collection;
import java.util.List;

import org.jdom2.Element;

/**
 * A node of a document tree. Reads of children, parent and flags are tracked by CoSI.
 */
public interface TinaDocumentElement {

    String getTypeName();

    Element getDomElement();

    TinaDocumentElement getParent();

    void setParent(TinaDocumentElement parent);

    /** See EditableFlag: locking an element locks its fields and children unless they are unlocked later. */
    boolean isEditable();

    void setEditable(boolean editable);

    /** The stamp of the lock in force (see EditableFlag), -1 when editable. */
    default long getEditLockStamp() {
        return isEditable() ? -1 : Long.MAX_VALUE;
    }

    boolean isEmbedded();

    void setEmbedded(boolean embedded);

    List<TinaDocumentElement> getChildren();

    /** The children that are instances of type, in order (a new list). */
    <T> List<T> getChildren(Class<T> type);

    /**
     * Appends child. With adopt, child's parent becomes this element (and it leaves its former
     * parent); without, it is listed here but keeps its parent.
     */
    void add(TinaDocumentElement child, boolean adopt);

    boolean remove(TinaDocumentElement child);

    /** Exchanges the positions of two children (one change). */
    void swapChildren(TinaDocumentElement first, TinaDocumentElement second);

    List<TinaField> getProperties();

    /** The property of that name, or null. */
    TinaField getTinaField(String name);

    /** Diagnostics of this element, of its properties and, recursively, of its children. */
    Collection<Diagnostic> getDiagnosticsIncludingChildren();
}

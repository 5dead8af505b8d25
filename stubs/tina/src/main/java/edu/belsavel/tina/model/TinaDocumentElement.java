/* Stand-in for the maker's tina framework: a node of a tina document (properties, children, parent). */
package edu.belsavel.tina.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.util.Collection;
import java.util.List;

import org.jdom2.Element;

/** Reads of children, parent and flags are tracked by CoSI. */
public interface TinaDocumentElement {

    String getTypeName();

    Element getDomElement();

    TinaDocumentElement getParent();

    void setParent(TinaDocumentElement parent);

    /** See EditableFlag: locking an element locks its fields and children unless they are unlocked later. */
    boolean isEditable();

    void setEditable(boolean editable);

    default long getEditLockStamp() {
        return isEditable() ? -1 : Long.MAX_VALUE;
    }

    void setEmbedded(boolean embedded);

    List<TinaDocumentElement> getChildren();

    <T> List<T> getChildren(Class<T> type);

    /** With adopt, child's parent becomes this element (leaving its former parent); without, it keeps its parent. */
    void add(TinaDocumentElement child, boolean adopt);

    boolean remove(TinaDocumentElement child);

    void swapChildren(TinaDocumentElement first, TinaDocumentElement second);

    List<TinaField> getProperties();

    TinaField getTinaField(String name);

    Collection<Diagnostic> getDiagnosticsIncludingChildren();
}

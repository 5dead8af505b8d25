/* Stand-in for the maker's tina framework: what may be done to the children of a document element. */
package edu.belsavel.tina.tools;

import edu.belsavel.tina.model.TinaDocumentElement;

/** Asked by table controls before removing or moving a child; registered implementations need a no-argument constructor. */
public interface TinaDocumentTreeRules {

    default boolean canRemove(TinaDocumentElement parent, TinaDocumentElement child) {
        return child.isEditable();
    }

    default boolean canMove(TinaDocumentElement parent, TinaDocumentElement child) {
        return child.isEditable();
    }
}

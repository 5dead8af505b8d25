/* Stand-in for the maker's tina framework: an action that makes a new child element and adds it to its parent. */
package edu.belsavel.tina.model;

import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.form.actions.TinaAction;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/** Makes elements of one class (no-argument constructor unless makeInstance is overridden) and adds them to the parent. */
public class CreationAction<T extends TinaDocumentElement> extends AbstractAction implements TinaAction {

    private final Class<T> fElementClass;
    private final TinaDocumentElement fParent;

    public CreationAction(Class<T> elementClass, TinaDocumentElement parent, String name, Icon icon, String tooltip) {
        super(name, icon);
        fElementClass = elementClass;
        fParent = parent;
        putValue(SHORT_DESCRIPTION, tooltip);
    }

    public T makeInstance() {
        try {
            Constructor<T> constructor = fElementClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a " + fElementClass.getName(), e);
        }
    }

    public T createAndAdd() {
        T element = makeInstance();
        fParent.add(element, true);
        return element;
    }

    @Override
    public void performAction(TinaController controller) {
        createAndAdd();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        createAndAdd();
    }
}

/* Stand-in for the maker's tina framework: something that runs tina actions (a window, the form context). */
package edu.belsavel.tina.form.actions;

@FunctionalInterface
public interface TinaActionPerformer {

    void performAction(TinaAction action);
}

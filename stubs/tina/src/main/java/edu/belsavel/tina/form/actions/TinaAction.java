/* Stand-in for the maker's tina framework: an action run against a controller. */
package edu.belsavel.tina.form.actions;

import edu.belsavel.tina.controller.TinaController;

/**
 * A change to the documents, run by a TinaActionPerformer with the controller it works for
 * (which may be null when there is none).
 */
@FunctionalInterface
public interface TinaAction {

    void performAction(TinaController controller);
}

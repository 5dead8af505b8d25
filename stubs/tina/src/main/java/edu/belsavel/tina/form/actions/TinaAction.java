/* Stand-in for the maker's tina framework: an action run against a controller. */
package edu.belsavel.tina.form.actions;

import edu.belsavel.tina.controller.TinaController;

/** Run by a TinaActionPerformer with its controller (null when there is none). */
@FunctionalInterface
public interface TinaAction {

    void performAction(TinaController controller);
}

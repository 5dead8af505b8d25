/* Stand-in for the maker's tina framework: base controller with the process-wide batch-mode flag. */
package edu.belsavel.tina.controller;

/** Batch mode (no user at the screen) is never on in the stand-in. */
public abstract class AbstractTinaController implements TinaController {

    public static boolean isBatchMode() {
        return false;
    }
}

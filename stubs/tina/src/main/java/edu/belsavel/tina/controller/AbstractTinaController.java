/* Stand-in for the maker's tina framework: base controller with the process-wide batch-mode flag. */
package edu.belsavel.tina.controller;

/**
 * Batch mode means no user is at the screen: work that would go to a background thread and come
 * back on the event thread may be done at once instead.
 */
public abstract class AbstractTinaController implements TinaController {

    private static volatile boolean sBatchMode = false;

    public static boolean isBatchMode() {
        return sBatchMode;
    }

    public static void setBatchMode(boolean batchMode) {
        sBatchMode = batchMode;
    }
}

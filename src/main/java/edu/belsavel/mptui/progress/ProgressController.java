package edu.belsavel.mptui.progress;

import edu.belsavel.libmpt.ProgressReporter;

/**
 * Where the progress of a planner run is shown: a dialog, or the log.
 */
public interface ProgressController {

    ProgressReporter newReporter(String title, int steps, double weight);
}

package edu.belsavel.mptui.progress;

import edu.belsavel.libmpt.ProgressReporter;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * Writes the progress of a planner run to the log, for runs without a parent component.
 */
public class LogProgressController implements ProgressController {

    /**
     * The weight scales the fraction each report gives; the steps only name the task's size.
     */
    @Override
    public ProgressReporter newReporter(String title, int steps, double weight) {
        return new ProgressReporter() {
            @Override
            public void progress(double fraction, String message) {
                MessageLogger.getInstance().writeInfo(this, String.format("%s (%d step%s): %.0f%% %s",
                        title, steps, steps == 1 ? "" : "s", 100 * Math.min(1.0, fraction * weight), message));
            }

            @Override
            public void done() {
                MessageLogger.getInstance().writeInfo(this, title + ": done");
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        };
    }
}

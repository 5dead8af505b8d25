/* Stand-in for the maker's planner library: progress reports of a long computation. */
package edu.belsavel.libmpt;

/**
 * Receives the progress of a planner run. Implementations may be called from a background
 * thread.
 */
public interface ProgressReporter {

    /** fraction is in [0, 1]. */
    void progress(double fraction, String message);

    /** Called once when the run ends, normally or not. */
    void done();

    /** Polled by the run; true stops it early. */
    boolean isCancelled();

    /** A reporter that shows nothing and is never cancelled. */
    ProgressReporter SILENT = new ProgressReporter() {
        @Override
        public void progress(double fraction, String message) {
        }

        @Override
        public void done() {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    };
}

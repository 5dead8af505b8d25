/* Stand-in for the maker's planner library: progress reports of a long computation. */
package edu.belsavel.libmpt;

public interface ProgressReporter {

    void progress(double fraction, String message);

    void done();

    boolean isCancelled();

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

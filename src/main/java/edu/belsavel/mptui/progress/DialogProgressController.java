/*
 * Hands out reporters that show a planner run in a modeless dialog over the parent's window. The
 * run reports fractions, which are scaled onto a bar; it polls isCancelled and calls done to close
 * the dialog. Every change to the dialog is posted to the Swing event thread, so a worker thread
 * can report.
 */
package edu.belsavel.mptui.progress;

import edu.belsavel.libmpt.ProgressReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Shows the progress of a planner run in a dialog over the parent component. The dialog can
 * cancel the run and closes when the run is done.
 */
public class DialogProgressController implements ProgressController {

    private final Component fParent;

    public DialogProgressController(Component parent) {
        fParent = parent;
    }

    /**
     * The bar counts the given number of steps; the weight scales the fraction each report gives.
     */
    @Override
    public ProgressReporter newReporter(String title, int steps, double weight) {
        return new DialogReporter(title, steps, weight);
    }

    private class DialogReporter implements ProgressReporter {

        private final JProgressBar fBar;
        private final JLabel fMessage = new JLabel(" ");
        private final double fWeight;
        /**
         * Volatile because the Cancel button sets it on the event thread while the run polls it
         * from its own thread.
         */
        private volatile boolean fCancelled = false;
        private JDialog fDialog;

        private DialogReporter(String title, int steps, double weight) {
            fWeight = weight;
            // One hundred units per step, with at least one step, so 0 steps gives a bar of 0 to
            // 100.
            fBar = new JProgressBar(0, 100 * Math.max(1, steps));
            // The dialog is built later on the event thread, so fDialog stays null until that
            // runs, and the later calls check for it.
            SwingUtilities.invokeLater(() -> {
                Component root = fParent == null ? null : SwingUtilities.getRoot(fParent);
                // Without a parent, or when the parent's root is not a window, the dialog has no
                // owner.
                Window owner = root instanceof Window ? (Window) root : null;
                fDialog = new JDialog(owner, title);
                JButton cancel = new JButton("Cancel");
                cancel.addActionListener(e -> fCancelled = true);
                JPanel panel = new JPanel(new BorderLayout(5, 5));
                panel.setBorder(new EmptyBorder(10, 10, 10, 10));
                panel.add(fMessage, BorderLayout.NORTH);
                panel.add(fBar, BorderLayout.CENTER);
                panel.add(cancel, BorderLayout.SOUTH);
                fDialog.add(panel);
                fDialog.pack();
                fDialog.setLocationRelativeTo(owner);
                fDialog.setVisible(true);
            });
        }

        @Override
        public void progress(double fraction, String message) {
            // The value is scaled and capped at the full bar. With 4 steps (maximum 400) and
            // weight 0.5, fraction 0.6 gives round(0.3 * 400) = 120.
            int value = (int) Math.round(Math.min(1.0, fraction * fWeight) * fBar.getMaximum());
            SwingUtilities.invokeLater(() -> {
                fBar.setValue(value);
                fMessage.setText(message);
                // Grows to fit a longer message, staying over its window.
                if (fDialog != null && fDialog.getPreferredSize().width > fDialog.getWidth()) {
                    fDialog.pack();
                    fDialog.setLocationRelativeTo(fDialog.getOwner());
                }
            });
        }

        @Override
        public void done() {
            SwingUtilities.invokeLater(() -> {
                if (fDialog != null) {
                    // Disposing closes the dialog. A reporter whose dialog was never built does
                    // nothing here.
                    fDialog.dispose();
                }
            });
        }

        @Override
        public boolean isCancelled() {
            return fCancelled;
        }
    }
}

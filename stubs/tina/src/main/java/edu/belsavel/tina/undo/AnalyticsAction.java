/* Stand-in for the maker's tina framework: analytics tagging of buttons (records nothing). */
package edu.belsavel.tina.undo;

import edu.belsavel.apt.tracking.AnalyticsTracker;

import javax.swing.JButton;

public final class AnalyticsAction {

    private AnalyticsAction() {
    }

    public static JButton addAnalytics(JButton button, AnalyticsTracker.Category category) {
        return button;
    }
}

/* Stand-in for the maker's tina framework: window helpers (Escape and the close button run the owner's close action). */
package edu.belsavel.tina.view;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;

public final class TinaDialog {

    private static final String CLOSE_ACTION_KEY = "tinaCloseWindow";

    private TinaDialog() {
    }

    /** Escape and the close button run onClose; the window itself does nothing on close. */
    public static void registerWindowClosingKeys(Window window, ActionListener onClose) {
        if (window instanceof JFrame) {
            ((JFrame) window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        } else if (window instanceof JDialog) {
            ((JDialog) window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        }
        Runnable close = () -> onClose.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "close"));
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close.run();
            }
        });
        if (window instanceof RootPaneContainer) {
            JRootPane root = ((RootPaneContainer) window).getRootPane();
            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_ACTION_KEY);
            root.getActionMap().put(CLOSE_ACTION_KEY, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    close.run();
                }
            });
        }
    }
}

/* Stand-in for the maker's utilities library: option dialogs through a replaceable handler (stderr when headless). */
package edu.belsavel.utilities.view;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public final class TinaOptionPane {

    public interface Handler {
        void showMessageDialog(Component parent, Object message);

        int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
                             Icon icon, Object[] options, Object initialValue);
    }

    /** Real JOptionPane dialogs; when headless, prints the message to stderr and answers CLOSED_OPTION. */
    public static final Handler DEFAULT_HANDLER = new Handler() {
        @Override
        public void showMessageDialog(Component parent, Object message) {
            if (GraphicsEnvironment.isHeadless()) {
                System.err.println("[message] " + message);
            } else {
                JOptionPane.showMessageDialog(parent, message);
            }
        }

        @Override
        public int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
                                    Icon icon, Object[] options, Object initialValue) {
            if (GraphicsEnvironment.isHeadless()) {
                System.err.println("[" + title + "] " + message);
                return JOptionPane.CLOSED_OPTION;
            }
            return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue);
        }
    };

    private static volatile Handler sHandler = DEFAULT_HANDLER;

    private TinaOptionPane() {
    }

    /** null restores the default; returns the handler replaced. */
    public static Handler setHandler(Handler handler) {
        Handler previous = sHandler;
        sHandler = handler == null ? DEFAULT_HANDLER : handler;
        return previous;
    }

    public static void showMessageDialog(Component parent, Object message) {
        sHandler.showMessageDialog(parent, message);
    }

    public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
                                       Icon icon, Object[] options, Object initialValue) {
        return sHandler.showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue);
    }
}

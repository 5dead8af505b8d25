/* Stand-in for the maker's utilities library: a message logger that writes to stderr. */
package gov.nasa.gsfc.util;

import edu.belsavel.utilities.view.TinaOptionPane;

import java.io.PrintStream;

public final class MessageLogger {
    private static final int INFO = 0;
    public static final int ERROR = 2;

    private static final MessageLogger sInstance = new MessageLogger();

    private MessageLogger() {
    }

    public static MessageLogger getInstance() {
        return sInstance;
    }

    public void writeStackTrace(int level, Throwable throwable) {
        synchronized (System.err) {
            System.err.println(label(level) + " " + throwable);
            throwable.printStackTrace(System.err);
        }
    }

    /** Everything goes to stderr; with show, the message also pops up for the user. */
    public void writeError(Object source, String message, boolean show) {
        writeError(source, message, show, null);
    }

    public void writeError(Object source, String message, boolean show, Throwable throwable) {
        PrintStream err = System.err;
        synchronized (err) {
            err.println(label(ERROR) + " " + name(source) + ": " + message);
            if (throwable != null) {
                throwable.printStackTrace(err);
            }
        }
        if (show) {
            TinaOptionPane.showMessageDialog(null, message);
        }
    }

    public void writeInfo(Object source, String message) {
        System.err.println(label(INFO) + " " + name(source) + ": " + message);
    }

    private static String label(int level) {
        return level >= ERROR ? "[ERROR]" : level <= INFO ? "[INFO]" : "[WARNING]";
    }

    private static String name(Object source) {
        return source == null ? "-" : source instanceof String ? (String) source : source.getClass().getSimpleName();
    }
}

/* Stand-in for the maker's tina framework: one shared file chooser, answered through a replaceable hook. */
package edu.belsavel.tina.controller;

import edu.belsavel.utilities.FileExtensionFilter;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/** One shared JFileChooser (so the last directory and file are offered again), shown through a replaceable Handler. */
public final class TinaFileChooser {

    @FunctionalInterface
    public interface Handler {
        /** On approval the handler leaves the chosen file as the chooser's selected file. */
        int show(JFileChooser chooser, boolean save);
    }

    public static final Handler DIALOG_HANDLER = (chooser, save) -> {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("TinaFileChooser: no display for \"" + chooser.getDialogTitle() + "\"; cancelled.");
            return JFileChooser.CANCEL_OPTION;
        }
        return save ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
    };

    private static Handler sHandler = DIALOG_HANDLER;

    private static JFileChooser sChooser;

    private TinaFileChooser() {
    }

    public static synchronized void setHandler(Handler handler) {
        sHandler = Objects.requireNonNull(handler);
    }

    public static synchronized Handler getHandler() {
        return sHandler;
    }

    private static synchronized JFileChooser chooser() {
        if (sChooser == null) {
            sChooser = new JFileChooser();
        }
        return sChooser;
    }

    public static void setCurrentDirectory(File directory) {
        chooser().setCurrentDirectory(directory);
    }

    public static void setSelectedFile(File file) {
        chooser().setSelectedFile(file);
    }

    public static File getSelectedFile() {
        return chooser().getSelectedFile();
    }

    public static int showSaveDialog(FileExtensionFilter filter) {
        return show(new FileFilter[]{filter}, "Save", true);
    }

    public static int showSaveDialog(FileExtensionFilter[] filters, String title) {
        return show(filters, title, true);
    }

    public static int showOpenDialog(FileFilter[] filters, String title) {
        return show(filters, title, false);
    }

    private static int show(FileFilter[] filters, String title, boolean save) {
        JFileChooser chooser = chooser();
        chooser.setDialogTitle(title);
        chooser.resetChoosableFileFilters();
        boolean any = false;
        for (FileFilter filter : filters == null ? new FileFilter[0] : filters) {
            if (filter != null) {
                chooser.addChoosableFileFilter(filter);
                if (!any) {
                    chooser.setFileFilter(filter);
                }
                any = true;
            }
        }
        chooser.setAcceptAllFileFilterUsed(!any);
        return getHandler().show(chooser, save);
    }
}

/* Stand-in for the maker's utilities library: a file chooser filter that accepts files by extension. */
package edu.belsavel.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.swing.filechooser.FileFilter;

public class FileExtensionFilter extends FileFilter {
    private final boolean fCaseSensitive;
    private final boolean fAcceptDirectories;
    private final List<String> fExtensions = new ArrayList<>();

    public FileExtensionFilter(boolean caseSensitive, boolean acceptDirectories) {
        fCaseSensitive = caseSensitive;
        fAcceptDirectories = acceptDirectories;
    }

    public FileExtensionFilter addExtension(String extension) {
        fExtensions.add(extension.startsWith(".") ? extension.substring(1) : extension);
        return this;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return fAcceptDirectories;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = name.substring(dot + 1);
        return fExtensions.stream().anyMatch(e -> fCaseSensitive ? e.equals(extension) : e.equalsIgnoreCase(extension));
    }

    @Override
    public String getDescription() {
        List<String> patterns = new ArrayList<>();
        fExtensions.forEach(e -> patterns.add("*." + e));
        String kinds = fExtensions.isEmpty() ? "No" : String.join("/", fExtensions).toUpperCase(Locale.ROOT);
        return kinds + " files (" + String.join(", ", patterns) + ")";
    }
}

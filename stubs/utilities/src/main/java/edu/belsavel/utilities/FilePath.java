/* Stand-in for the maker's utilities library: where files are written by default. */
package edu.belsavel.utilities;

import java.io.File;

public final class FilePath {
    private FilePath() {
    }

    public static File getOutputDirectory() {
        return new File(System.getProperty("user.dir"));
    }
}

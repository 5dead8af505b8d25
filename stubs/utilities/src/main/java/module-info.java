/* Stand-in for the maker's utilities library: angles, sky coordinates, diagnostics and small Swing helpers. */
module edu.belsavel.utilities {
    requires transitive java.desktop;

    exports edu.belsavel.utilities;
    exports edu.belsavel.utilities.diagnostics;
    exports edu.belsavel.utilities.view;
    exports edu.belsavel.util.angle;
    exports edu.belsavel.util.coords;
    exports gov.nasa.gsfc.util;
}

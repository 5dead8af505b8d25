/**
 * Declares the planning UI module, which exports its view, api and model packages. It requires the
 * planning library, the instrument and form libraries, and the desktop, XML binding, charting and
 * SVG modules.
 */
module edu.belsavel.mptui {
    exports edu.belsavel.mptui.view;
    exports edu.belsavel.mptui.api;
    exports edu.belsavel.mptui.model;

    requires AnalyticsTracker;
    requires batik.anim;
    requires batik.dom;
    requires batik.svg.dom;
    requires batik.util;
    requires com.google.common;
    requires edu.belsavel.CoSI;
    requires edu.belsavel.apt.utilities;
    requires edu.belsavel.jwst.prd;
    requires edu.belsavel.libmpt;
    requires edu.belsavel.msa;
    requires edu.belsavel.siaf;
    requires edu.belsavel.tina;
    requires edu.belsavel.utilities;
    requires java.desktop;
    requires java.xml.bind;
    requires jdom2;
    requires jfreechart;
    requires xml.apis.ext;
}

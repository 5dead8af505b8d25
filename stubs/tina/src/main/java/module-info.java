/* Stand-in for the maker's tina framework: document elements, CoSI-backed fields, forms, tables and SVG panels. */
module edu.belsavel.tina {
    requires transitive edu.belsavel.CoSI;
    requires transitive edu.belsavel.utilities;
    requires transitive AnalyticsTracker;
    requires transitive java.desktop;
    requires transitive jdom2;
    requires transitive jgoodies.forms;
    requires transitive batik.anim;
    requires transitive batik.dom;
    requires transitive batik.svg.dom;
    requires transitive batik.util;
    requires transitive batik.swing;
    requires batik.bridge;
    requires xml.apis.ext;
    requires jdk.xml.dom;

    exports edu.belsavel.tina;
    exports edu.belsavel.tina.controller;
    exports edu.belsavel.tina.form;
    exports edu.belsavel.tina.form.actions;
    exports edu.belsavel.tina.form.table;
    exports edu.belsavel.tina.model;
    exports edu.belsavel.tina.model.fields;
    exports edu.belsavel.tina.tools;
    exports edu.belsavel.tina.undo;
    exports edu.belsavel.tina.view;
}

/* Stand-in for the maker's planner library: catalogs, shutter configurations, plans and the planner. */
module edu.belsavel.libmpt {
    requires transitive java.desktop;
    requires transitive edu.belsavel.utilities;
    requires transitive edu.belsavel.jwst.prd;
    requires jdom2;

    exports edu.belsavel.libmpt;
    exports edu.belsavel.libmpt.catalogs;
    exports edu.belsavel.libmpt.configuration;
    exports edu.belsavel.libmpt.instrument;
    exports edu.belsavel.libmpt.io.configuration;
    exports edu.belsavel.libmpt.io.planner.specification;
    exports edu.belsavel.libmpt.model;
    exports edu.belsavel.libmpt.plan;
    exports edu.belsavel.libmpt.planner.rules;
    exports edu.belsavel.libmpt.planner.specification;
    exports edu.belsavel.libmpt.planner.strategy;
    exports edu.belsavel.libmpt.providers;
}

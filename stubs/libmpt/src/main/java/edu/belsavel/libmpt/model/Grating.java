/* Stand-in for the maker's planner library: the dispersers. */
package edu.belsavel.libmpt.model;

public enum Grating {
    PRISM, G140M, G235M, G395M, G140H, G235H, G395H
}

/* Stand-in for the maker's planner library: the names of the candidate lists of a plan. */
package edu.belsavel.libmpt.planner.specification;

public final class CandidateSpecification {

    private final String fPrimaries;
    private final String fFillers;

    public CandidateSpecification(String primaries, String fillers) {
        fPrimaries = primaries;
        fFillers = fillers;
    }

    public String getPrimaries() {
        return fPrimaries;
    }

    public String getFillers() {
        return fFillers;
    }
}

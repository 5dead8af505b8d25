/* Stand-in for the maker's planner library: the state of one shutter. */
package edu.belsavel.libmpt.configuration;

public enum ShutterState {
    OPEN, CLOSED, STUCK_OPEN, STUCK_CLOSED;

    /** Light passes: OPEN or STUCK_OPEN. */
    public boolean isOpen() {
        return this == OPEN || this == STUCK_OPEN;
    }

    /** Opened on purpose by the plan. */
    public boolean isPlannedOpen() {
        return this == OPEN;
    }

    public boolean isStuck() {
        return this == STUCK_OPEN || this == STUCK_CLOSED;
    }

    /** Only operable shutters move, between OPEN and CLOSED. */
    public boolean canTransitionTo(ShutterState next) {
        return (this == OPEN && next == CLOSED) || (this == CLOSED && next == OPEN);
    }
}

/* Stand-in for the maker's planner library: the state of one shutter. */
package edu.belsavel.libmpt.configuration;

public enum ShutterState {
    OPEN, CLOSED, STUCK_OPEN, STUCK_CLOSED;

    public boolean isOpen() {
        return this == OPEN || this == STUCK_OPEN;
    }

    public boolean isPlannedOpen() {
        return this == OPEN;
    }

    public boolean isStuck() {
        return this == STUCK_OPEN || this == STUCK_CLOSED;
    }

    public boolean canTransitionTo(ShutterState next) {
        return (this == OPEN && next == CLOSED) || (this == CLOSED && next == OPEN);
    }
}

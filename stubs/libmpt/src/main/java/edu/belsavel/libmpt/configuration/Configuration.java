/* Stand-in for the maker's planner library: the states of every shutter of the array. */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Every shutter not listed is CLOSED; the conflicts are STUCK_CLOSED shutters asked to open. */
public class Configuration {

    protected final Map<ShutterIndex, ShutterState> fStates = new HashMap<>();
    protected final Set<ShutterIndex> fConflicts = new HashSet<>();

    protected Configuration() {
    }

    protected Configuration(Configuration other) {
        fStates.putAll(other.fStates);
        fConflicts.addAll(other.fConflicts);
    }

    public ShutterState shutterState(ShutterIndex shutter) {
        ShutterState state = shutter == null ? null : fStates.get(shutter);
        return state == null ? ShutterState.CLOSED : state;
    }

    public Map<ShutterIndex, ShutterState> getShutterStates() {
        return Collections.unmodifiableMap(fStates);
    }

    public Set<ShutterIndex> getConflicts() {
        return Collections.unmodifiableSet(fConflicts);
    }

    public ModifiableConfiguration modifiableCopy() {
        return new ModifiableConfiguration(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Configuration && ((Configuration) o).fStates.equals(fStates)
                && ((Configuration) o).fConflicts.equals(fConflicts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fStates, fConflicts);
    }

    @Override
    public String toString() {
        long open = fStates.values().stream().filter(ShutterState::isPlannedOpen).count();
        return "Configuration [" + open + " open, " + (fStates.size() - open) + " stuck, " + fConflicts.size() + " conflicts]";
    }

    public static class ModifiableConfiguration extends Configuration {

        public ModifiableConfiguration() {
        }

        public ModifiableConfiguration(Configuration other) {
            super(other);
        }

        public void setShutters(Configuration other) {
            fStates.clear();
            fConflicts.clear();
            fStates.putAll(other.fStates);
            fConflicts.addAll(other.fConflicts);
        }

        /** Stuck states are set as given; OPEN/CLOSED leave stuck shutters alone but list/unlist STUCK_CLOSED conflicts. */
        public void shutterState(ShutterIndex shutter, ShutterState state) {
            Objects.requireNonNull(state);
            if (shutter == null || !shutter.isValid()) {
                return;
            }
            ShutterState current = shutterState(shutter);
            if (state.isStuck()) {
                fStates.put(shutter, state);
                if (state == ShutterState.STUCK_OPEN) {
                    fConflicts.remove(shutter);
                }
            } else if (current == ShutterState.STUCK_CLOSED) {
                if (state == ShutterState.OPEN) {
                    fConflicts.add(shutter);
                } else {
                    fConflicts.remove(shutter);
                }
            } else if (current != ShutterState.STUCK_OPEN) {
                if (state == ShutterState.CLOSED) {
                    fStates.remove(shutter);
                } else {
                    fStates.put(shutter, state);
                }
            }
        }

        public void restoreShutter(ShutterIndex shutter, ShutterState state, boolean conflict) {
            if (shutter == null || !shutter.isValid()) {
                return;
            }
            if (state == ShutterState.CLOSED) {
                fStates.remove(shutter);
            } else {
                fStates.put(shutter, state);
            }
            if (conflict) {
                fConflicts.add(shutter);
            } else {
                fConflicts.remove(shutter);
            }
        }
    }
}

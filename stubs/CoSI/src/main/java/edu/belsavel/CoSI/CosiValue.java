/* Stand-in for the maker's CoSI library: the base of every tracked value; records reads by running constraints and re-runs them on change. */
package edu.belsavel.CoSI;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * A value that constraints can depend on. Subclasses wrap every read in read(...) (records a
 * dependency of the running constraint) and every write in locked(...) or change(...), calling
 * fireChanged() only when the content really changed. All of it runs under Cosi's global lock.
 */
public abstract class CosiValue {

    /** The constraints that read this value during their last run. Guarded by Cosi's lock. */
    final Set<Cosi.Constraint> fDependents = new LinkedHashSet<>();

    protected CosiValue() {
    }

    /** Runs op under the lock, recording this value as a dependency of the running constraint. */
    protected final <R> R read(Supplier<R> op) {
        Cosi.sLock.lock();
        try {
            Cosi.recordRead(this);
            return op.get();
        } finally {
            Cosi.sLock.unlock();
        }
    }

    /** Runs op under the lock without recording a dependency. */
    protected final <R> R locked(Supplier<R> op) {
        Cosi.sLock.lock();
        try {
            return op.get();
        } finally {
            Cosi.sLock.unlock();
        }
    }

    /** Runs a mutation under the lock; when it reports a change, the dependents re-run. */
    protected final boolean change(BooleanSupplier op) {
        Cosi.sLock.lock();
        try {
            boolean changed = op.getAsBoolean();
            if (changed) {
                fireChanged();
            }
            return changed;
        } finally {
            Cosi.sLock.unlock();
        }
    }

    /** Queues every constraint that read this value; they run before the outermost write returns. */
    protected final void fireChanged() {
        Cosi.sLock.lock();
        try {
            Cosi.changed(this);
        } finally {
            Cosi.sLock.unlock();
        }
    }
}

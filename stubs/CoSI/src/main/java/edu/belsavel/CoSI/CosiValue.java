/* Stand-in for the maker's CoSI library: the base of every tracked value; records reads by running constraints and re-runs them on change. */
package edu.belsavel.CoSI;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Subclasses wrap reads in read(...) and writes in locked(...) or change(...), firing only on a real change. */
public abstract class CosiValue {

    /** Guarded by Cosi's lock. */
    final Set<Cosi.Constraint> fDependents = new LinkedHashSet<>();

    public final <R> R read(Supplier<R> op) {
        Cosi.sLock.lock();
        try {
            Cosi.recordRead(this);
            return op.get();
        } finally {
            Cosi.sLock.unlock();
        }
    }

    protected final <R> R locked(Supplier<R> op) {
        Cosi.sLock.lock();
        try {
            return op.get();
        } finally {
            Cosi.sLock.unlock();
        }
    }

    public final boolean change(BooleanSupplier op) {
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

    protected final void fireChanged() {
        Cosi.sLock.lock();
        try {
            Cosi.changed(this);
        } finally {
            Cosi.sLock.unlock();
        }
    }
}

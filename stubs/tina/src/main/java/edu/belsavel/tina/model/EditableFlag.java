/* Stand-in for the maker's tina framework: the editable flag of an element or field, combined with its owner's. */
package edu.belsavel.tina.model;

import edu.belsavel.CoSI.CosiObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * setEditable calls are stamped by a global clock. A node is locked by its own false flag, or by an owner lock newer
 * than its own last unlock: a field unlocked after its element was locked stays editable. Reads are tracked.
 */
public final class EditableFlag {

    private static final AtomicLong sClock = new AtomicLong();

    private record Stamped(boolean editable, long stamp) {
    }

    private final CosiObject<Stamped> fOwn = new CosiObject<>(new Stamped(true, 0));

    /** The stamp of the lock in force, or -1 when editable, given the owner's (-1: none). */
    public long lockStamp(long ownerLock) {
        Stamped own = fOwn.get();
        if (!own.editable()) {
            return Math.max(own.stamp(), ownerLock);
        }
        return ownerLock > own.stamp() ? ownerLock : -1;
    }

    /** A new stamp only when the flag changes, or when an unlock must override a newer owner lock. */
    public void set(boolean editable, long ownerLock) {
        Stamped own = fOwn.getWithoutDependencies();
        if (own.editable() != editable || (editable && ownerLock > own.stamp())) {
            fOwn.set(new Stamped(editable, sClock.incrementAndGet()));
        }
    }
}

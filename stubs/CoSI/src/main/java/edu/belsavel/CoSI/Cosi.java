/* Stand-in for the maker's CoSI library: the constraint engine (dependency tracking, propagation in priority order under one global lock). */
package edu.belsavel.CoSI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * A constraint runs tracked: every CosiValue it reads becomes a dependency, and a change of one runs it again with
 * fresh dependencies. The outermost write runs the queue to quiet, lowest priority then oldest first, all under one
 * global ReentrantLock.
 */
public final class Cosi {

    public static final int MAX_RUNS = 100_000;

    static final ReentrantLock sLock = new ReentrantLock();

    private static final AtomicLong sNextSeq = new AtomicLong();

    /** Guarded by sLock, as are sCurrent and sDepth. */
    private static final TreeSet<Constraint> sQueue = new TreeSet<>(
            Comparator.<Constraint>comparingInt(c -> c.fPriority).thenComparingLong(c -> c.fSeq));

    private static Constraint sCurrent;

    /** Writes propagate at once only at depth 0. */
    private static int sDepth;

    private static final Map<Class<?>, List<Found>> sMethods = new ConcurrentHashMap<>();

    private Cosi() {
    }

    public static final class Constraint {

        final int fPriority;

        final long fSeq = sNextSeq.getAndIncrement();

        private final Runnable fBody;

        private final String fName;

        private final Set<CosiValue> fSources = Collections.newSetFromMap(new IdentityHashMap<>());

        private boolean fRunning;

        private boolean fDisposed;

        Constraint(int priority, Runnable body, String name) {
            fPriority = priority;
            fBody = body;
            fName = name;
        }

        public void dispose() {
            sLock.lock();
            try {
                fDisposed = true;
                sQueue.remove(this);
                dropDependencies();
            } finally {
                sLock.unlock();
            }
        }

        private void dropDependencies() {
            for (CosiValue value : fSources) {
                value.fDependents.remove(this);
            }
            fSources.clear();
        }

        @Override
        public String toString() {
            return fName;
        }
    }

    private record Found(Method method, int priority, int level) {
    }

    /** Activates obj's constraints (of its whole hierarchy) only when cls is its runtime class, running each once. */
    public static void completeInitialization(Object obj, Class<?> cls) {
        if (obj == null || cls != obj.getClass()) {
            return;
        }
        List<Constraint> created = new ArrayList<>();
        for (Found found : sMethods.computeIfAbsent(cls, Cosi::findConstraintMethods)) {
            Method method = found.method();
            Object target = Modifier.isStatic(method.getModifiers()) ? null : obj;
            created.add(new Constraint(found.priority(), () -> invoke(method, target),
                    cls.getSimpleName() + "." + method.getName()));
        }
        runNew(created);
    }

    public static Constraint createConstraint(int priority, Runnable body) {
        Objects.requireNonNull(body, "body");
        Constraint constraint = new Constraint(priority, body, "constraint (priority " + priority + ")");
        runNew(List.of(constraint));
        return constraint;
    }

    public static <T> T withoutDependencies(Supplier<T> supplier) {
        // A thread that does not hold the lock is not inside a constraint: nothing to suppress.
        if (!sLock.isHeldByCurrentThread()) {
            return supplier.get();
        }
        Constraint outer = sCurrent;
        sCurrent = null;
        try {
            return supplier.get();
        } finally {
            sCurrent = outer;
        }
    }

    static void recordRead(CosiValue value) {
        Constraint current = sCurrent;
        if (current != null && !current.fDisposed) {
            current.fSources.add(value);
            value.fDependents.add(current);
        }
    }

    static void changed(CosiValue value) {
        for (Constraint dependent : value.fDependents) {
            if (!dependent.fDisposed) {
                sQueue.add(dependent);
            }
        }
        if (sDepth == 0) {
            drain();
        }
    }

    private static void runNew(List<Constraint> constraints) {
        List<Constraint> ordered = new ArrayList<>(constraints);
        ordered.sort(sQueue.comparator());
        sLock.lock();
        try {
            // Runs at once even inside another constraint; what the runs dirty is left to the outermost propagation.
            sDepth++;
            try {
                for (Constraint constraint : ordered) {
                    run(constraint);
                }
            } finally {
                sDepth--;
            }
            if (sDepth == 0) {
                drain();
            }
        } finally {
            sLock.unlock();
        }
    }

    private static void drain() {
        sDepth++;
        try {
            int runs = 0;
            while (!sQueue.isEmpty()) {
                if (++runs > MAX_RUNS) {
                    System.err.println("CoSI: propagation stopped after " + MAX_RUNS
                            + " constraint runs, probably an endless loop; still dirty: " + sQueue);
                    sQueue.clear();
                    break;
                }
                run(sQueue.pollFirst());
            }
        } finally {
            sDepth--;
        }
    }

    private static void run(Constraint constraint) {
        if (constraint.fDisposed) {
            return;
        }
        if (constraint.fRunning) {
            // Never run a constraint inside itself; the outermost propagation runs it again.
            sQueue.add(constraint);
            return;
        }
        constraint.dropDependencies();
        Constraint outer = sCurrent;
        sCurrent = constraint;
        constraint.fRunning = true;
        try {
            constraint.fBody.run();
        } catch (Throwable t) {
            System.err.println("CoSI: constraint " + constraint + " failed:");
            t.printStackTrace();
        } finally {
            constraint.fRunning = false;
            sCurrent = outer;
            if (constraint.fDisposed) {
                constraint.dropDependencies();
            }
        }
    }

    private static void invoke(Method method, Object target) {
        try {
            method.invoke(target);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The @CosiConstraint methods of cls and its superclasses, by priority, superclass first, name. */
    private static List<Found> findConstraintMethods(Class<?> cls) {
        List<Found> found = new ArrayList<>();
        int level = 0;
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            level--;
            for (Method method : k.getDeclaredMethods()) {
                CosiConstraint annotation = method.getAnnotation(CosiConstraint.class);
                if (annotation == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                } catch (RuntimeException e) {
                    System.err.println("CoSI: cannot make constraint accessible: " + method + ": " + e);
                    continue;
                }
                found.add(new Found(method, annotation.priority(), level));
            }
        }
        found.sort(Comparator.comparingInt(Found::priority).thenComparingInt(Found::level)
                .thenComparing(f -> f.method().getName()));
        return List.copyOf(found);
    }
}

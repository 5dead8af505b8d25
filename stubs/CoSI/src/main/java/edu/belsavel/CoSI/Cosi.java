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
 * The engine. A constraint is a piece of code that runs tracked: every CosiValue it reads becomes
 * one of its dependencies, and a change of any of them runs it again (its old dependencies are
 * dropped first and the new run records them afresh). A write queues the dependents; the
 * outermost write (or initialization) on the writing thread then runs the queue to quiet, lowest
 * priority first, then oldest constraint first. Everything happens under one global
 * ReentrantLock, which tracked reads and writes take as well.
 */
public final class Cosi {

    /** Most constraint runs one propagation may make before it is taken for an endless loop. */
    public static final int MAX_RUNS = 100_000;

    static final ReentrantLock sLock = new ReentrantLock();

    private static final AtomicLong sNextSeq = new AtomicLong();

    /** Dirty constraints, lowest priority first, then in creation order. Guarded by sLock. */
    private static final TreeSet<Constraint> sQueue = new TreeSet<>(
            Comparator.<Constraint>comparingInt(c -> c.fPriority).thenComparingLong(c -> c.fSeq));

    /** The constraint whose reads are being recorded, or null. Guarded by sLock. */
    private static Constraint sCurrent;

    /** Nesting of propagations and initial runs; writes propagate at once only at 0. Guarded by sLock. */
    private static int sDepth;

    private static final Map<Class<?>, List<Found>> sMethods = new ConcurrentHashMap<>();

    private Cosi() {
    }

    /** A tracked piece of code; the values it read hold it until it is disposed. */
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

        /** Stops the constraint: it never runs again and lets go of the values it read. */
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

    /**
     * Activates the constraints of obj, but only when cls is obj's runtime class, so that a
     * superclass constructor calling this does nothing and the most derived one activates every
     * constraint of the hierarchy. Each runs once now, in priority order.
     */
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

    /** Creates a tracked constraint running body, runs it once now and returns it. */
    public static Constraint createConstraint(int priority, Runnable body) {
        Objects.requireNonNull(body, "body");
        Constraint constraint = new Constraint(priority, body, "constraint (priority " + priority + ")");
        runNew(List.of(constraint));
        return constraint;
    }

    /** Runs supplier without recording its reads as dependencies of the running constraint. */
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

    /** Called under the lock by every tracked read. */
    static void recordRead(CosiValue value) {
        Constraint current = sCurrent;
        if (current != null && !current.fDisposed) {
            current.fSources.add(value);
            value.fDependents.add(current);
        }
    }

    /** Called under the lock when a value really changed. */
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
            // Runs at once even inside another constraint (its reads go to the new constraint,
            // not the outer one); what the runs dirty is left to the outermost propagation.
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

    /**
     * The @CosiConstraint methods of cls and its superclasses, each once: a superclass method
     * overridden by one found in a subclass is left out (calling it would run the override
     * anyway). Ordered by priority, superclass first, then name.
     */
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
                if (method.getParameterCount() != 0) {
                    System.err.println("CoSI: ignoring constraint with parameters: " + method);
                    continue;
                }
                if (found.stream().anyMatch(f -> overrides(f.method(), method))) {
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

    private static boolean overrides(Method sub, Method sup) {
        int subMods = sub.getModifiers();
        int supMods = sup.getModifiers();
        if (!sub.getName().equals(sup.getName()) || Modifier.isPrivate(subMods) || Modifier.isStatic(subMods)
                || Modifier.isPrivate(supMods) || Modifier.isStatic(supMods)) {
            return false;
        }
        return Modifier.isPublic(supMods) || Modifier.isProtected(supMods)
                || sub.getDeclaringClass().getPackageName().equals(sup.getDeclaringClass().getPackageName());
    }
}

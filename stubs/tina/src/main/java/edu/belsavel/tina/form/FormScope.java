/* Stand-in for the maker's tina framework: collects the constraints a form build creates, so a rebuild can dispose them. */
package edu.belsavel.tina.form;

import edu.belsavel.CoSI.Cosi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * While a TinaFormBuilder runs appendEditors, constraints made by its editors, tables and table
 * controls are tracked here; the builder disposes them before it builds the form again.
 * Constraints created outside a build are not tracked and live as long as what they read.
 */
public final class FormScope {

    private static final ThreadLocal<Deque<List<Cosi.Constraint>>> sScopes = ThreadLocal.withInitial(ArrayDeque::new);

    private FormScope() {
    }

    /** Adds the constraint to the build running on this thread, if any; returns it. */
    public static Cosi.Constraint track(Cosi.Constraint constraint) {
        Deque<List<Cosi.Constraint>> scopes = sScopes.get();
        if (!scopes.isEmpty()) {
            scopes.peek().add(constraint);
        }
        return constraint;
    }

    static void open() {
        sScopes.get().push(new ArrayList<>());
    }

    static List<Cosi.Constraint> close() {
        return sScopes.get().pop();
    }
}

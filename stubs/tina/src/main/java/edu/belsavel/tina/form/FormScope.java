/* Stand-in for the maker's tina framework: collects the constraints a form build creates, so a rebuild can dispose them. */
package edu.belsavel.tina.form;

import edu.belsavel.CoSI.Cosi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class FormScope {

    private static final ThreadLocal<Deque<List<Cosi.Constraint>>> sScopes = ThreadLocal.withInitial(ArrayDeque::new);

    private FormScope() {
    }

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

/* Stand-in for the maker's tina framework: the registry of form builders per model class, and the form context. */
package edu.belsavel.tina.form;

import edu.belsavel.tina.form.actions.TinaActionPerformer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** Model class -> form builder (else the nearest superclass's); the context runs table actions, by default at once. */
public final class FormFactory {

    private static final Map<Class<?>, TinaFormBuilder<?>> sBuilders = new ConcurrentHashMap<>();

    private static final TinaActionPerformer sContext = action -> action.performAction(null);

    private FormFactory() {
    }

    public static void registerFormBuilder(Class<?> modelClass, TinaFormBuilder<?> builder) {
        sBuilders.put(Objects.requireNonNull(modelClass), Objects.requireNonNull(builder));
    }

    public static TinaFormBuilder<?> getFormBuilder(Class<?> modelClass) {
        for (Class<?> type = modelClass; type != null; type = type.getSuperclass()) {
            TinaFormBuilder<?> builder = sBuilders.get(type);
            if (builder != null) {
                return builder;
            }
        }
        return null;
    }

    public static TinaActionPerformer getContext() {
        return sContext;
    }
}

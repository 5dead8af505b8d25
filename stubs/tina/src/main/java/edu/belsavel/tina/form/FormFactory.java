/* Stand-in for the maker's tina framework: the registry of form builders per model class, and the form context. */
package edu.belsavel.tina.form;

import edu.belsavel.tina.form.actions.TinaActionPerformer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a model class to the builder instance that makes its forms; a class without one of its
 * own uses the builder of its nearest superclass. The context is the
 * performer that table controls run their actions through; by default it runs them at once,
 * without a controller.
 */
public final class FormFactory {

    private static final Map<Class<?>, TinaFormBuilder<?>> sBuilders = new ConcurrentHashMap<>();

    private static volatile TinaActionPerformer sContext = action -> action.performAction(null);

    private FormFactory() {
    }

    public static void registerFormBuilder(Class<?> modelClass, TinaFormBuilder<?> builder) {
        sBuilders.put(Objects.requireNonNull(modelClass), Objects.requireNonNull(builder));
    }

    /** The builder for this class or its nearest registered ancestor, or null. */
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

    public static void setContext(TinaActionPerformer context) {
        sContext = Objects.requireNonNull(context);
    }
}

/* Stand-in for the maker's tina framework: the registry of tree rules per document element class. */
package edu.belsavel.tina.tools;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TinaDocumentTreeNode {

    private static final TinaDocumentTreeRules DEFAULT_RULES = new TinaDocumentTreeRules() {
    };

    private static final Map<Class<?>, Class<? extends TinaDocumentTreeRules>> sAdapters = new ConcurrentHashMap<>();
    private static final Map<Class<? extends TinaDocumentTreeRules>, TinaDocumentTreeRules> sInstances = new ConcurrentHashMap<>();

    private TinaDocumentTreeNode() {
    }

    public static void registerAdapter(Class<? extends TinaDocumentTreeRules> rules,
                                       Class<? extends TinaDocumentElement> element) {
        sAdapters.put(element, rules);
    }

    public static TinaDocumentTreeRules getRules(TinaDocumentElement parent) {
        for (Class<?> type = parent == null ? null : parent.getClass(); type != null; type = type.getSuperclass()) {
            Class<? extends TinaDocumentTreeRules> rules = sAdapters.get(type);
            if (rules != null) {
                return sInstances.computeIfAbsent(rules, TinaDocumentTreeNode::instantiate);
            }
        }
        return DEFAULT_RULES;
    }

    private static TinaDocumentTreeRules instantiate(Class<? extends TinaDocumentTreeRules> rules) {
        try {
            Constructor<? extends TinaDocumentTreeRules> constructor = rules.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Cannot create tree rules " + rules.getName(), e);
        }
    }
}

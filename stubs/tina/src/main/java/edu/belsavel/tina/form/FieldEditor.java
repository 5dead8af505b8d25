/* Stand-in for the maker's tina framework: makes the live Swing editor of one field, with its diagnostics below it. */
package edu.belsavel.tina.form;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelection;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.Severity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editors by field type (check box, combo box, check-box group, else a text field read on Enter or focus loss), each
 * refreshed by one constraint; shown text is not set again, and nothing asks for focus.
 */
final class FieldEditor {

    static final int EDITOR_PRIORITY = 100;
    private static final String MESSAGE = "tina.message";

    static final Color ERROR_COLOR = new Color(0xCC, 0x00, 0x00);
    static final Color WARNING_COLOR = new Color(0xE0, 0x80, 0x00);
    static final Color INFO_COLOR = new Color(0x40, 0x40, 0x40);

    private static final Map<Component, TinaField> sFieldOfEditor = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<TinaField, WeakReference<JComponent>> sEditorOfField = Collections.synchronizedMap(new WeakHashMap<>());

    private FieldEditor() {
    }

    static TinaField fieldOf(Component c) {
        for (Component k = c; k != null; k = k.getParent()) {
            TinaField field = sFieldOfEditor.get(k);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    static void restoreFocus(TinaField field) {
        WeakReference<JComponent> ref = sEditorOfField.get(field);
        JComponent editor = ref == null ? null : ref.get();
        if (editor != null && editor.isShowing() && !editor.isFocusOwner()) {
            editor.requestFocusInWindow();
        }
    }

    /** The editor panel; with checkboxText, a boolean field becomes a check box carrying that text. */
    static JComponent create(TinaField field, String checkboxText) {
        JLabel diagnostics = new JLabel();
        diagnostics.setVisible(false);
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.setOpaque(false);
        panel.add(diagnostics, BorderLayout.SOUTH);
        JComponent editor;
        if (field instanceof CosiBooleanField) {
            editor = checkBox((CosiBooleanField) field, checkboxText == null ? "" : checkboxText, panel, diagnostics);
        } else if (field instanceof CosiConstrainedSelection) {
            editor = comboBox((CosiConstrainedSelection<?>) field, panel, diagnostics);
        } else if (field instanceof CosiConstrainedMultiSelection) {
            editor = checkBoxGroup((CosiConstrainedMultiSelection<?>) field, panel, diagnostics);
        } else {
            editor = textField(field, panel, diagnostics);
        }
        panel.add(editor, BorderLayout.CENTER);
        editor.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                wrap(diagnostics, editor);
            }
        });
        sFieldOfEditor.put(editor, field);
        sEditorOfField.put(field, new WeakReference<>(editor));
        return panel;
    }

    private static <S> void bind(JComponent panel, java.util.function.Supplier<S> read, java.util.function.Consumer<S> show) {
        SwingUpdater updater = new SwingUpdater(panel);
        FormScope.track(Cosi.createConstraint(EDITOR_PRIORITY, () -> {
            S snapshot = read.get();
            updater.update(() -> show.accept(snapshot));
        }));
    }

    private record State(String text, Object value, List<?> legal, boolean editable, List<Diagnostic> diagnostics) {
    }

    private static State read(TinaField field, List<?> legal) {
        return new State(field.getEditText(), field.getValue(), legal, field.isEditable(),
                new ArrayList<>(field.getDiagnosticSet()));
    }

    private static JComponent textField(TinaField field, JPanel panel, JLabel diagnostics) {
        JTextField text = new JTextField(10);
        String[] shown = {""};
        Runnable commit = () -> {
            if (!text.getText().equals(shown[0]) && field.isEditable()) {
                shown[0] = text.getText();
                field.setValueFromString(text.getText());
            }
        };
        text.addActionListener(e -> commit.run());
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit.run();
            }
        });
        bind(panel, () -> read(field, null), state -> {
            shown[0] = state.text();
            if (!text.getText().equals(state.text())) {
                text.setText(state.text());
                text.setCaretPosition(0);
            }
            text.setEditable(state.editable());
            showDiagnostics(diagnostics, text, state.diagnostics());
        });
        return text;
    }

    private static JComponent checkBox(CosiBooleanField field, String label, JPanel panel, JLabel diagnostics) {
        JCheckBox box = new JCheckBox(label);
        box.setOpaque(false);
        boolean[] updating = {false};
        box.addActionListener(e -> {
            if (!updating[0]) {
                field.set(box.isSelected());
            }
        });
        bind(panel, () -> read(field, null), state -> {
            updating[0] = true;
            box.setSelected(Boolean.TRUE.equals(state.value()));
            box.setEnabled(state.editable());
            updating[0] = false;
            showDiagnostics(diagnostics, box, state.diagnostics());
        });
        return box;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JComponent comboBox(CosiConstrainedSelection field, JPanel panel, JLabel diagnostics) {
        JComboBox<Object> combo = new JComboBox<>();
        combo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, value == null ? " " : value, index, selected, focus);
            }
        });
        boolean[] updating = {false};
        combo.addActionListener(e -> {
            if (!updating[0] && !Objects.equals(combo.getSelectedItem(), field.getWithoutDependencies())) {
                field.set(combo.getSelectedItem());
            }
        });
        bind(panel, () -> read(field, field.getLegalValues()), state -> {
            updating[0] = true;
            List<Object> items = new ArrayList<>();
            items.add(null);
            items.addAll(state.legal());
            if (state.value() != null && !items.contains(state.value())) {
                items.add(state.value());
            }
            if (!items.equals(itemsOf(combo))) {
                combo.setModel(new DefaultComboBoxModel<>(items.toArray()));
            }
            combo.setSelectedItem(state.value());
            combo.setEnabled(state.editable());
            updating[0] = false;
            showDiagnostics(diagnostics, combo, state.diagnostics());
        });
        return combo;
    }

    private static List<Object> itemsOf(JComboBox<Object> combo) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JComponent checkBoxGroup(CosiConstrainedMultiSelection field, JPanel panel, JLabel diagnostics) {
        JPanel group = new JPanel(new GridLayout(0, 2, 8, 0));
        group.setOpaque(false);
        List<Object> shownChoices = new ArrayList<>();
        bind(panel, () -> read(field, field.getLegalValues()), state -> {
            Set<Object> value = (Set<Object>) state.value();
            List<Object> choices = new ArrayList<>(state.legal());
            value.stream().filter(v -> !choices.contains(v)).forEach(choices::add);
            if (!choices.equals(shownChoices)) {
                shownChoices.clear();
                shownChoices.addAll(choices);
                group.removeAll();
                for (Object choice : choices) {
                    JCheckBox box = new JCheckBox(String.valueOf(choice));
                    box.setOpaque(false);
                    box.addActionListener(e -> {
                        Set<Object> selected = new LinkedHashSet<>();
                        for (int i = 0; i < group.getComponentCount(); i++) {
                            if (((JCheckBox) group.getComponent(i)).isSelected()) {
                                selected.add(shownChoices.get(i));
                            }
                        }
                        field.set(Collections.unmodifiableSet(selected));
                    });
                    group.add(box);
                }
                group.revalidate();
            }
            for (int i = 0; i < choices.size(); i++) {
                JCheckBox box = (JCheckBox) group.getComponent(i);
                box.setSelected(value.contains(choices.get(i)));
                box.setEnabled(state.editable());
            }
            showDiagnostics(diagnostics, group, state.diagnostics());
        });
        return group;
    }

    static void showDiagnostics(JLabel label, JComponent editor, Collection<Diagnostic> diagnostics) {
        if (diagnostics.isEmpty()) {
            label.setVisible(false);
            label.putClientProperty(MESSAGE, null);
            label.setText("");
            label.setToolTipText(null);
            editor.setToolTipText(null);
            return;
        }
        List<Diagnostic> sorted = new ArrayList<>(diagnostics);
        sorted.sort(Comparator.comparing(Diagnostic::getSeverity).reversed()
                .thenComparing(d -> String.valueOf(d.getText())));
        Diagnostic worst = sorted.get(0);
        label.putClientProperty(MESSAGE, worst.getText() + (sorted.size() > 1 ? " (+" + (sorted.size() - 1) + " more)" : ""));
        wrap(label, editor);
        label.setForeground(colorOf(worst.getSeverity()));
        StringBuilder tip = new StringBuilder("<html>");
        for (Diagnostic d : sorted) {
            tip.append("<b>").append(d.getSeverity()).append(":</b> ").append(escape(d.getText()));
            if (d.getExplanation() != null && !d.getExplanation().equals(d.getText())) {
                tip.append("<br>").append(escape(d.getExplanation()));
            }
            tip.append("<br>");
        }
        label.setToolTipText(tip.toString());
        editor.setToolTipText(tip.toString());
        label.setVisible(true);
    }

    /** Wraps the message to the editor's width (Swing's HTML takes pt as pixels), so it neither widens nor hides its field. */
    private static void wrap(JLabel label, JComponent editor) {
        Object message = label.getClientProperty(MESSAGE);
        if (message != null) {
            int width = editor.getWidth() > 0 ? editor.getWidth() : editor.getPreferredSize().width;
            label.setText("<html><div style='width:" + width + "pt'>" + escape((String) message) + "</div></html>");
        }
    }

    static Color colorOf(Severity severity) {
        return severity == Severity.ERROR ? ERROR_COLOR : severity == Severity.WARNING ? WARNING_COLOR : INFO_COLOR;
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

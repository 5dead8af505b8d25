/* Stand-in for the maker's tina framework: builds a model's form on a jgoodies FormLayout and rebuilds it when told to. */
package edu.belsavel.tina.form;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.ConstantSize;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpec;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Owns one JPanel, rebuilt in place by getForm(model, performer): a FormLayout of getColumnSpec(), filled by
 * appendEditors() through a cursor that skips gap columns (constant size, no explicit alignment) and wraps full rows.
 * shouldRebuildForm() runs as a CoSI constraint; when it returns true the form is rebuilt later on the event thread.
 */
public abstract class TinaFormBuilder<T extends TinaDocumentElement> {

    public static final int TO_END_OF_ROW = -1000;

    public static final String DEFAULT_COLUMN_SPEC =
            "right:max(60dlu;pref), 5dlu, fill:max(80dlu;pref), 3dlu, left:pref:grow";

    private static final int REBUILD_PRIORITY = 60;

    private final CosiObject<T> fFormModel = new CosiObject<>();
    private final AtomicBoolean fRebuildPending = new AtomicBoolean();
    private final Map<TinaDocumentElement, TinaFormBuilder<?>> fChildForms = new IdentityHashMap<>();
    private TinaActionPerformer fPerformer;
    private JPanel fPanel;
    private FormLayout fLayout;
    private Cosi.Constraint fRebuildConstraint;
    private List<Cosi.Constraint> fBuildConstraints = List.of();

    // The cursor of the build in progress.
    private int fRow;
    private int fColumn = 1;
    private boolean fRowUsed;
    private int fLeadingColumnOffset;

    public JPanel getForm(T model, TinaActionPerformer performer) {
        fPerformer = performer;
        if (fPanel == null) {
            fPanel = new JPanel();
            fPanel.setOpaque(false);
        }
        fFormModel.set(model);
        if (fRebuildConstraint == null) {
            fRebuildConstraint = Cosi.createConstraint(REBUILD_PRIORITY, this::checkRebuild);
        }
        rebuild();
        return fPanel;
    }

    @SuppressWarnings("unchecked")
    private JPanel getChildFormFor(TinaDocumentElement model, TinaActionPerformer performer) {
        return getForm((T) model, performer);
    }

    public T getFormModel() {
        return fFormModel.get();
    }

    public TinaField getTinaField(String name) {
        T model = getFormModel();
        return model == null ? null : model.getTinaField(name);
    }

    public Optional<TinaFormBuilder<?>> getChildForm(TinaDocumentElement model) {
        return Optional.ofNullable(fChildForms.get(model));
    }

    protected String getColumnSpec() {
        return DEFAULT_COLUMN_SPEC;
    }

    /** Read tracked; true asks for a rebuild when something it read changes. The default never asks. */
    protected boolean shouldRebuildForm() {
        return false;
    }

    protected void appendEditors() {
        for (TinaField field : getFormModel().getProperties()) {
            appendEditorAndLabel(field.getName(), 1);
            nextLine();
        }
    }

    private void checkRebuild() {
        if (shouldRebuildForm() && fRebuildPending.compareAndSet(false, true)) {
            SwingUtilities.invokeLater(() -> {
                if (fRebuildPending.get()) {
                    rebuild();
                }
            });
        }
    }

    private void rebuild() {
        fRebuildPending.set(false);
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        TinaField focused = focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, fPanel)
                ? FieldEditor.fieldOf(focusOwner) : null;
        fBuildConstraints.forEach(Cosi.Constraint::dispose);
        fBuildConstraints = List.of();
        fChildForms.clear();
        fPanel.removeAll();
        fLayout = new FormLayout(getColumnSpec());
        fPanel.setLayout(fLayout);
        fRow = 0;
        fRowUsed = false;
        fLeadingColumnOffset = 0;
        fColumn = 1;
        if (fFormModel.getWithoutDependencies() != null) {
            FormScope.open();
            try {
                Cosi.withoutDependencies(() -> {
                    appendEditors();
                    return null;
                });
            } catch (RuntimeException e) {
                System.err.println(getClass().getSimpleName() + ": building the form failed:");
                e.printStackTrace();
            } finally {
                fBuildConstraints = FormScope.close();
            }
        }
        fPanel.revalidate();
        fPanel.repaint();
        if (focused != null) {
            FieldEditor.restoreFocus(focused);
        }
    }

    private int firstColumn() {
        return 1 + fLeadingColumnOffset;
    }

    private boolean isGap(int column) {
        ColumnSpec spec = fLayout.getColumnSpec(column);
        return spec.getSize() instanceof ConstantSize && spec.getResizeWeight() == FormSpec.NO_GROW
                && !spec.getDefaultAlignmentExplictlySet();
    }

    /** Ends the current row; the next append starts a new one (an empty row is not made). */
    protected void nextLine() {
        fRowUsed = false;
        fColumn = firstColumn();
    }

    protected void setLeadingColumnOffset(int offset) {
        fLeadingColumnOffset = Math.max(0, offset);
        if (!fRowUsed) {
            fColumn = firstColumn();
        }
    }

    protected void append(Component component) {
        append(component, 1);
    }

    /** Puts component at the cursor, spanning span layout columns (negative: to the end of the row). */
    protected void append(Component component, int span) {
        int count = fLayout.getColumnCount();
        if (fColumn > count || (span > 0 && fRowUsed && fColumn + span - 1 > count)) {
            nextLine();
        }
        int width = span < 0 ? count - fColumn + 1 : Math.min(Math.max(1, span), count - fColumn + 1);
        if (!fRowUsed) {
            if (fLayout.getRowCount() > 0) {
                fLayout.appendRow(FormSpecs.LINE_GAP_ROWSPEC);
            }
            fLayout.appendRow(RowSpec.decode("pref"));
            fRow = fLayout.getRowCount();
            fRowUsed = true;
        }
        fPanel.add(component, new CellConstraints().xyw(fColumn, fRow, width));
        fColumn += width;
        if (fColumn <= count && isGap(fColumn)) {
            fColumn++;
        }
    }

    private TinaField requireField(String name) {
        TinaField field = getTinaField(name);
        if (field == null) {
            throw new IllegalArgumentException("No field \"" + name + "\" in " + getFormModel());
        }
        return field;
    }

    private static String labelText(String name) {
        return name.startsWith("<html>") ? name : name + ":";
    }

    /** The label of a field, or of whatever follows it when no field has that name ("Pattern" before a table). */
    protected void appendFieldLabel(String fieldName) {
        append(new JLabel(labelText(fieldName)), 1);
    }

    protected void appendFieldEditor(String fieldName, int span) {
        append(FieldEditor.create(requireField(fieldName), null), span);
    }

    protected void appendEditorAndLabel(String fieldName, int span) {
        appendFieldLabel(fieldName);
        appendFieldEditor(fieldName, span);
    }

    protected void appendCheckboxWithLabel(String fieldName, int span) {
        TinaField field = requireField(fieldName);
        append(FieldEditor.create(field, field.getName()), span);
    }

    protected void appendExplanatoryText(String text, int span) {
        append(explanation(text), span);
    }

    protected void appendExplanatoryTextRow(String text) {
        appendFullRow(explanation(text));
    }

    private static JLabel explanation(String text) {
        JLabel label = new JLabel(text);
        label.setForeground(FieldEditor.INFO_COLOR);
        return label;
    }

    protected void appendSeparatorSameColumnSpec(String title) {
        appendFullRow(DefaultComponentFactory.getInstance().createSeparator(title));
    }

    private void appendFullRow(Component component) {
        nextLine();
        int offset = fLeadingColumnOffset;
        setLeadingColumnOffset(0);
        append(component, TO_END_OF_ROW);
        setLeadingColumnOffset(offset);
        nextLine();
    }

    /** The form of a child model by the builder registered for its class (or nearest superclass). */
    protected void appendForm(TinaDocumentElement model, int span) {
        TinaFormBuilder<?> builder = FormFactory.getFormBuilder(model.getClass());
        fChildForms.put(model, builder);
        append(builder.getChildFormFor(model, fPerformer), span);
    }
}

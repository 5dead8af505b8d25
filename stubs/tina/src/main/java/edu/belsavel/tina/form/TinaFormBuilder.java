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

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * One builder instance owns one JPanel. getForm(model, performer) makes the model current and
 * builds the panel (again, in place, when called later with another model): the panel is
 * cleared, gets a FormLayout with getColumnSpec()'s columns, and appendEditors() fills it row by
 * row. A cursor walks the columns: each append takes the next content column (gap columns, the
 * constant-size ones without explicit alignment, are skipped), a span counts layout columns
 * including gaps, a negative span (-1000) reaches the end of the row, and a full row continues on
 * a new one. shouldRebuildForm() runs as a CoSI constraint: when a value it read changes and it
 * returns true, the form is built again on the event thread (invokeLater). The form model is
 * tracked, so builders' own constraints may read getFormModel().
 */
public abstract class TinaFormBuilder<T extends TinaDocumentElement> {

    /** Span that reaches the end of the row. */
    public static final int TO_END_OF_ROW = -1000;

    public static final String DEFAULT_COLUMN_SPEC =
            "right:max(60dlu;pref), 5dlu, fill:max(80dlu;pref), 3dlu, left:pref:grow";

    /** The rebuild check runs after the model's constraints. */
    private static final int REBUILD_PRIORITY = 60;

    private static final Color EXPLANATION_COLOR = new Color(0x40, 0x40, 0x40);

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

    /** The form of model; the same panel every time, rebuilt for this model. */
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

    protected TinaActionPerformer getPerformer() {
        return fPerformer;
    }

    /** The panel (null before the first getForm). */
    protected JPanel getPanel() {
        return fPanel;
    }

    /** The named property of the form model (null without model or property). */
    public TinaField getTinaField(String name) {
        T model = getFormModel();
        return model == null ? null : model.getTinaField(name);
    }

    /** The builder that appendForm used for this child model in the current build. */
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

    /** By default a label and an editor for every property, one per row. */
    protected void appendEditors() {
        for (TinaField field : getFormModel().getProperties()) {
            appendEditorAndLabel(field.getName(), 1);
            nextLine();
        }
    }

    // Rebuilding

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

    // The cursor

    private int firstColumn() {
        return 1 + fLeadingColumnOffset;
    }

    private boolean isGap(int column) {
        ColumnSpec spec = fLayout.getColumnSpec(column);
        return spec.getSize() instanceof ConstantSize && spec.getResizeWeight() == FormSpec.NO_GROW
                && !spec.getDefaultAlignmentExplictlySet();
    }

    private void newRow() {
        fRowUsed = false;
        fColumn = firstColumn();
    }

    /** Ends the current row; the next append starts a new one (an empty row is not made). */
    protected void nextLine() {
        if (fRowUsed) {
            newRow();
        } else {
            fColumn = firstColumn();
        }
    }

    /** Rows from now on start this many layout columns further right. */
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
            newRow();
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

    /** A yes/no field as a check box that carries the field's name. */
    protected void appendCheckboxWithLabel(String fieldName, int span) {
        TinaField field = requireField(fieldName);
        append(FieldEditor.create(field, field.getName()), span);
    }

    protected void appendExplanatoryText(String text, int span) {
        JLabel label = new JLabel(text);
        label.setForeground(EXPLANATION_COLOR);
        append(label, span);
    }

    /** Explanatory text on a row of its own. */
    protected void appendExplanatoryTextRow(String text) {
        nextLine();
        int offset = fLeadingColumnOffset;
        setLeadingColumnOffset(0);
        appendExplanatoryText(text, TO_END_OF_ROW);
        setLeadingColumnOffset(offset);
        nextLine();
    }

    /** A titled separator across the whole row, in this form's own layout. */
    protected void appendSeparatorSameColumnSpec(String title) {
        nextLine();
        int offset = fLeadingColumnOffset;
        setLeadingColumnOffset(0);
        JComponent separator = DefaultComponentFactory.getInstance().createSeparator(title);
        append(separator, TO_END_OF_ROW);
        setLeadingColumnOffset(offset);
        nextLine();
    }

    /**
     * The form of a child model, made by the builder registered for its class (or nearest
     * superclass) and placed in this form; without a builder, a note saying so.
     */
    protected void appendForm(TinaDocumentElement model, int span) {
        TinaFormBuilder<?> builder = FormFactory.getFormBuilder(model.getClass());
        if (builder == null) {
            System.err.println("No form builder registered for " + model.getClass().getName());
            appendExplanatoryText("(no form for " + model.getClass().getSimpleName() + ")", span);
            return;
        }
        if (builder == this) {
            throw new IllegalStateException("A form cannot contain itself: " + model);
        }
        fChildForms.put(model, builder);
        append(builder.getChildFormFor(model, fPerformer), span);
    }
}

/* Stand-in for the maker's tina framework: a document element table with New, Remove, Up, Down and Duplicate buttons. */
package edu.belsavel.tina.form.table;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.form.FormScope;
import edu.belsavel.tina.form.SwingUpdater;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;
import edu.belsavel.tina.tools.TinaDocumentTreeRules;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The table with New, Remove, Up, Down and Duplicate buttons, enabled as the parent's TinaDocumentTreeRules allow (a
 * move needs both exchanged rows movable; New an editable parent); actions run through the performer.
 */
public class DocumentElementTableControls extends JPanel {

    private final DocumentElementJTable fTable;
    private final CreationAction<?> fCreationAction;
    private final TinaActionPerformer fContext;
    private final JScrollPane fScroll;
    private final JButton fNew = new JButton("New");
    private final JButton fRemove = new JButton("Remove");
    private final JButton fUp = new JButton("Up");
    private final JButton fDown = new JButton("Down");
    private final JButton fDuplicate = new JButton("Duplicate");
    private final SwingUpdater fUpdater = new SwingUpdater(this);

    private Permissions fPermissions = new Permissions(false, new IdentityHashMap<>(), new IdentityHashMap<>());

    private record Permissions(boolean parentEditable, Map<TinaDocumentElement, Boolean> canRemove,
                               Map<TinaDocumentElement, Boolean> canMove) {
    }

    public DocumentElementTableControls(DocumentElementJTable table, CreationAction<?> creationAction,
                                        TinaActionPerformer context) {
        super(new BorderLayout(5, 0));
        setOpaque(false);
        fTable = table;
        fCreationAction = creationAction;
        fContext = context;
        fScroll = new JScrollPane(table);
        add(fScroll, BorderLayout.CENTER);
        Box buttons = Box.createVerticalBox();
        for (JButton button : new JButton[]{fNew, fRemove, fUp, fDown, fDuplicate}) {
            button.setMaximumSize(new Dimension(Integer.MAX_VALUE, button.getPreferredSize().height));
            button.setAlignmentX(LEFT_ALIGNMENT);
            buttons.add(button);
        }
        if (creationAction != null && creationAction.getValue(javax.swing.Action.SHORT_DESCRIPTION) != null) {
            fNew.setToolTipText(String.valueOf(creationAction.getValue(javax.swing.Action.SHORT_DESCRIPTION)));
        }
        JPanel east = new JPanel(new BorderLayout());
        east.setOpaque(false);
        east.add(buttons, BorderLayout.NORTH);
        add(east, BorderLayout.EAST);

        fNew.addActionListener(e -> run(controller -> select(fCreationAction.createAndAdd())));
        fRemove.addActionListener(e -> run(controller -> remove()));
        fUp.addActionListener(e -> run(controller -> move(-1)));
        fDown.addActionListener(e -> run(controller -> move(1)));
        table.getSelectionModel().addListSelectionListener(e -> updateButtons());
        table.getModel().addTableModelListener(e -> updateButtons());
        FormScope.track(Cosi.createConstraint(100, this::readPermissions));
    }

    private DocumentElementRowModel<?> rowModel() {
        return fTable.getRowModel();
    }

    private void readPermissions() {
        TinaDocumentElement parent = rowModel().getParent();
        TinaDocumentTreeRules rules = TinaDocumentTreeNode.getRules(parent);
        Map<TinaDocumentElement, Boolean> canRemove = new IdentityHashMap<>();
        Map<TinaDocumentElement, Boolean> canMove = new IdentityHashMap<>();
        for (Object row : parent.getChildren(rowModel().getRowClass())) {
            TinaDocumentElement child = (TinaDocumentElement) row;
            canRemove.put(child, rules.canRemove(parent, child));
            canMove.put(child, rules.canMove(parent, child));
        }
        Permissions permissions = new Permissions(parent.isEditable(), canRemove, canMove);
        fUpdater.update(() -> {
            fPermissions = permissions;
            updateButtons();
        });
    }

    private void updateButtons() {
        List<TinaDocumentElement> selected = fTable.getSelectedElements();
        List<? extends TinaDocumentElement> rows = rowModel().getElements();
        Permissions p = fPermissions;
        fNew.setEnabled(fCreationAction != null && fCreationAction.isEnabled() && p.parentEditable());
        fRemove.setEnabled(!selected.isEmpty()
                && selected.stream().allMatch(s -> p.canRemove().getOrDefault(s, false)));
        fUp.setEnabled(canMove(selected, rows, -1, p));
        fDown.setEnabled(canMove(selected, rows, 1, p));
    }

    private static boolean canMove(List<TinaDocumentElement> selected, List<? extends TinaDocumentElement> rows,
                                   int step, Permissions p) {
        if (selected.size() != 1) {
            return false;
        }
        int index = rows.indexOf(selected.get(0));
        int other = index + step;
        return index >= 0 && other >= 0 && other < rows.size()
                && p.canMove().getOrDefault(rows.get(index), false) && p.canMove().getOrDefault(rows.get(other), false);
    }

    private void run(TinaAction action) {
        fContext.performAction(action);
    }

    private void remove() {
        TinaDocumentElement parent = rowModel().getParent();
        TinaDocumentTreeRules rules = TinaDocumentTreeNode.getRules(parent);
        for (TinaDocumentElement element : fTable.getSelectedElements()) {
            if (rules.canRemove(parent, element)) {
                parent.remove(element);
            }
        }
    }

    private void move(int step) {
        List<TinaDocumentElement> selected = fTable.getSelectedElements();
        List<? extends TinaDocumentElement> rows = rowModel().getElements();
        if (canMove(selected, rows, step, fPermissions)) {
            TinaDocumentElement element = selected.get(0);
            rowModel().getParent().swapChildren(element, rows.get(rows.indexOf(element) + step));
            select(element);
        }
    }

    private void select(TinaDocumentElement element) {
        SwingUtilities.invokeLater(() -> {
            fTable.clearSelection();
            fTable.addElementToSelection(element);
        });
    }

    public void setShowRemoveButton(boolean show) {
        fRemove.setVisible(show);
    }

    public void setShowOrderingButtons(boolean show) {
        fUp.setVisible(show);
        fDown.setVisible(show);
    }

    public void setShowDuplicateButton(boolean show) {
        fDuplicate.setVisible(show);
    }

    public void setTablePreferredSize(int width, int height) {
        fScroll.setPreferredSize(new Dimension(width, height));
    }
}

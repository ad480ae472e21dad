/*
 * Combo-box cell editor that decides when a transition-table cell starts editing. For mouse
 * events, complete rows are blocked when editing of complete transitions is off, a double-click
 * always starts editing, and a single click does so only on the row already selected. Ctrl+S and
 * Delete key events never start editing; other non-mouse events do unless completion blocks them.
 * Subclasses run their own checks and then call this method, using getTable for the selected
 * transition.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition.cellRenderers;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionErrorChecker;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionTable;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

class TransitionTableDefaultCellEditor extends DefaultCellEditor {

    /**
     * When false, transitions that StateTransitionErrorChecker reports as complete cannot be
     * edited.
     */
    private final boolean m_editableWhenComplete;
    private final Project project;
    private final StateTransitionTable.TransitionTableComponent table;

    /**
     * Defaults to editable when complete, with a new empty combo box.
     */
    public TransitionTableDefaultCellEditor(StateTransitionTable.TransitionTableComponent table, Project project) {
        this(true, table, project);
    }

    public TransitionTableDefaultCellEditor(boolean editableWhenComplete, StateTransitionTable.TransitionTableComponent table, Project project) {
        this(new JComboBox(), editableWhenComplete, table, project);
    }

    public TransitionTableDefaultCellEditor(JComboBox comboBox, boolean editableWhenComplete, StateTransitionTable.TransitionTableComponent table, Project project) {
        super(comboBox);
        this.m_editableWhenComplete = editableWhenComplete;
        this.table = table;
        this.project = project;
    }

    protected StateTransitionTable.TransitionTableComponent getTable() {
        return this.table;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent)anEvent;
            Point p = new Point(mouseEvent.getX(), mouseEvent.getY());
            // rowAtPoint gives -1 when the point lies outside every row.
            int row = this.table.rowAtPoint(p);

            if (!this.m_editableWhenComplete &&
                    StateTransitionErrorChecker.isComplete(this.table.getModel().getElementAt(row), this.project)) {
                return false;
            }

            // A double-click starts editing even on a row that is not selected.
            if (mouseEvent.getClickCount() >= 2) {
                return true;
            }
            // With row 3 selected, a single click on row 3 starts editing, while a single click on
            // row 5 returns false and only selects it.
            if (mouseEvent.getClickCount() == 1 && row != -1) {
                return row == this.table.getSelectedRow();
            }

            return false;
        }
        else {
            if (anEvent instanceof KeyEvent) {
                KeyEvent keyEvent = (KeyEvent)anEvent;

                // The mask test requires the control bit to be set; other modifiers may be held
                // too.
                boolean crtlSPressed = keyEvent.getKeyCode() == KeyEvent.VK_S && (keyEvent.getModifiersEx() & KeyUtils.getPortableControlDownMask()) == KeyUtils.getPortableControlDownMask();
                boolean deletePressed = keyEvent.getKeyCode() == KeyEvent.VK_DELETE;

                // These keys are kept from starting an edit of the cell.
                if (crtlSPressed || deletePressed) {
                    return false;
                }
            }

            if (this.m_editableWhenComplete) {
                return true;
            }

            // Non-mouse events carry no position, so completion is checked on the selected
            // transition.
            return !StateTransitionErrorChecker.isComplete(this.table.getSelectedTransition(), this.project);
        }
    }
}

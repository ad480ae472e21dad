package com.talnoro.ghTester.stub.ui.v2.eventHandler.cellRenderers;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerErrorChecker;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerTable;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Default cell editor for transition tables. Optionally prevents editing once the transition is
 * complete.
 *
 */
class TransitionTableDefaultCellEditor extends DefaultCellEditor {

	private final boolean m_editableWhenComplete;
	private final EventHandlerTable.EventHandlerTableComponent table;
	private final Project project;

	/**
	 *
	 * @param table
	 *            - {@link EventHandlerTable.EventHandlerTableComponent}
	 * @param project
	 *            - {@link Project}
	 */
	public TransitionTableDefaultCellEditor(EventHandlerTable.EventHandlerTableComponent table, Project project) {
		// This defaults to editable when complete, using a new, empty combo box.
		this(true, table, project);
	}

	/**
	 *
	 * @param editableWhenComplete
	 *            - is the cell editable when the transition is complete
	 * @param table
	 *            - {@link EventHandlerTable.EventHandlerTableComponent}
	 * @param project
	 *            - {@link Project}
	 */
	public TransitionTableDefaultCellEditor(boolean editableWhenComplete, EventHandlerTable.EventHandlerTableComponent table,
			Project project) {
		this(new JComboBox(), editableWhenComplete, table, project);
	}

	/**
	 *
	 * @param comboBox
	 *            - comboBox
	 * @param editableWhenComplete
	 *            - is the cell editable when the transition is complete
	 * @param table
	 *            - {@link EventHandlerTable.EventHandlerTableComponent}
	 * @param project
	 *            - {@link Project}
	 */
	public TransitionTableDefaultCellEditor(JComboBox comboBox, boolean editableWhenComplete,
			EventHandlerTable.EventHandlerTableComponent table, Project project) {
		super(comboBox);
		m_editableWhenComplete = editableWhenComplete;
		this.table = table;
		this.project = project;
	}

	/**
	 *
	 * @return {@link EventHandlerTable.EventHandlerTableComponent}
	 */
	protected EventHandlerTable.EventHandlerTableComponent getTable() {
		return this.table;
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) anEvent;
			Point p = new Point(mouseEvent.getX(), mouseEvent.getY());
			int row = this.table.rowAtPoint(p);

			// For mouse events, completeness is checked on the row under the pointer rather than
			// on the selected row.
			if (!m_editableWhenComplete && isComplete(this.table.getModel().getElementAt(row))) {
				return false;
			}

			// A double click always starts editing. A single click starts editing only on a row
			// that is already selected, so the first click just selects the row.
			if (mouseEvent.getClickCount() >= 2) {
				return true;
			} else if (mouseEvent.getClickCount() == 1) {
				if (row != -1) {
					if (row == this.table.getSelectedRow()) {
						return true;
					}
				}
			}

			return false;
		} else if (anEvent instanceof KeyEvent) {
			KeyEvent keyEvent = (KeyEvent) anEvent;
			// The full control mask must be present, so Ctrl+S with extra modifiers such as Shift
			// still counts.
			boolean crtlSPressed = keyEvent.getKeyCode() == KeyEvent.VK_S
					&& (keyEvent.getModifiersEx() & KeyUtils.getPortableControlDownMask()) == KeyUtils.getPortableControlDownMask();
			boolean deletePressed = keyEvent.getKeyCode() == KeyEvent.VK_DELETE;

			// ensure we don't attempt to enter edit mode if the user is using
			// the keyboard to do keyboard stuff as this prevents the keyboard
			// working properly.
			if (crtlSPressed || deletePressed) {
				return false;
			}
		}

		// any other event: editable unless restricted to incomplete transitions
		if (m_editableWhenComplete) {
			return true;
		} else {
			// Non-mouse events are checked against the selected transition.
			return !isComplete(this.table.getSelectedTransition());
		}
	}

	/**
	 * Is the transition complete?
	 *
	 *
	 * @param st
	 *            - {@link EventHandler} transition
	 * @return boolean is complete
	 */
	private boolean isComplete(EventHandler st) {
		return EventHandlerErrorChecker.isComplete(st, this.project);
	}
}

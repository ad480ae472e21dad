/*
 * Intercepts mouse presses on a sync tree table's tree column. toggle checks whether a left press
 * landed within one check-box width of the left edge of a node's tree bounds; if so, it flips that
 * node's sync state through the tree model and repaints. Only then does isCellEditable refuse, so
 * the press is spent on the box instead of starting the tree editor. Item nodes read their current
 * state from the sync model, while source nodes with children and string nodes read it from the
 * tree model.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncTarget;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The sync view's tree column: a click on a row's check box (see {@link SyncModelTreeRenderer})
 * sets whether that node and what lies below it are synchronised; other clicks go to the tree.
 */
class SyncModelTreeEditor extends JTreeTable.TreeTableCellEditor {

	private static final long serialVersionUID = 1L;
	/**
	 * Measured once from a fresh check box; it is the width of the clickable area at the start of
	 * each node's bounds.
	 */
	private static final int CHECK_BOX_WIDTH = new JCheckBox().getPreferredSize().width;

	private final JTreeTable table;
	private final SyncModel syncModel;

	SyncModelTreeEditor(JTreeTable table, Project project, SyncModel syncModel, SyncTarget syncTarget) {
		// TreeTableCellEditor is an inner class of JTreeTable, so its constructor needs the table
		// as enclosing instance.
		table.super();
		this.table = table;
		this.syncModel = syncModel;
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		// Returning false after a toggle stops the click from opening the editor; any other event
		// goes to the superclass.
		if (e instanceof MouseEvent && toggle((MouseEvent) e)) {
			return false;
		}
		return super.isCellEditable(e);
	}

	/** @return whether the click was on a check box, which it then toggled */
	private boolean toggle(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || e.getID() != MouseEvent.MOUSE_PRESSED) {
			return false;
		}
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		// Row 0 is excluded along with points outside the table, so the top row cannot be toggled
		// here.
		if (row <= 0 || column < 0) {
			return false;
		}
		TreePath path = table.getTree().getPathForRow(row);
		Rectangle bounds = path == null ? null : table.getTree().getPathBounds(path);
		if (bounds == null) {
			return false;
		}
		// Makes x relative to the cell so it can be compared with the tree's path bounds, e.g. a
		// press at 130 in a cell starting at 100 gives 30, inside the box when bounds.x is 20 and
		// the width 16.
		int x = e.getX() - table.getCellRect(row, column, true).x;
		if (x < bounds.x || x >= bounds.x + CHECK_BOX_WIDTH) {
			return false;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		SyncTreeTableModel model = (SyncTreeTableModel) table.getTree().getModel();
		Object userObject = node.getUserObject();
		boolean checked;
		if (userObject instanceof SyncSourceItem) {
			checked = syncModel.isPerformUpdate((SyncSourceItem) userObject);
		} else if ((userObject instanceof SyncSource && node.getChildCount() > 0) || userObject instanceof String) {
			checked = model.getNonSyncModelSyncState(node);
		} else {
			return false;
		}
		// Writes the opposite of the state read above through column 0 of the tree model.
		model.setValueAt(!checked, node, 0);
		table.repaint();
		return true;
	}
}

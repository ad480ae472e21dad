package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * A mouse listener that calls {@link #popupPressed(MouseEvent)} for the platform's pop-up menu
 * gesture, whether the platform signals it on press or on release.
 */
public class PopupAdapter extends MouseAdapter {

	/**
	 * Adds the adapter to the component as its mouse listener.
	 */
	public static void addPopupListener(Component component, PopupAdapter adapter) {
		component.addMouseListener(adapter);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			popupPressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			popupPressed(e);
		}
	}

	/**
	 * Shows the pop-up menu; a subclass says which.
	 */
	protected void popupPressed(MouseEvent e) {
	}

	/**
	 * Before a pop-up menu: a click on a row that is not selected selects that row alone; a click
	 * on a selected row keeps the selection.
	 */
	protected void fixSelection(MouseEvent e, JTree tree) {
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path != null && !tree.isPathSelected(path)) {
			tree.setSelectionPath(path);
		}
	}

	protected void fixSelection(MouseEvent e, JTable table) {
		int row = table.rowAtPoint(e.getPoint());
		if (row >= 0 && !table.isRowSelected(row)) {
			table.setRowSelectionInterval(row, row);
		}
	}

	protected void fixSelection(MouseEvent e, JList<?> list) {
		int index = list.locationToIndex(e.getPoint());
		if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint()) && !list.isSelectedIndex(index)) {
			list.setSelectedIndex(index);
		}
	}
}

/*
 * Builds a panel with a scrolled table or list and a row of Add and Remove buttons. Each make
 * overload reduces its view to a Rows adapter (selected indexes and row count), and X_make wires
 * the buttons to the RowManager through that adapter. For a table, the manager is bound to the
 * table first so its model edits reach it, and selected view rows are converted to model rows, so
 * a sorted or filtered view still removes the right rows. The Remove button follows the selection
 * model and is enabled only while something is selected.
 */
package com.talnoro.utils.genericGUI.table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

/**
 * Puts a table or list in a scroll pane with Add and Remove buttons that go through a
 * {@link RowManager}: Add puts a row after the selected one (or at the end), Remove takes the
 * selected rows away and is enabled only while some are selected.
 */
public final class TablePanelFactory {

	private TablePanelFactory() {
	}

	public static JComponent make(final JTable table, final RowManager manager) {
		manager.setTable(table);
		return X_make(table, manager, new Rows() {
			public int[] selected() {
				int[] view = table.getSelectedRows();
				int[] model = new int[view.length];
				for (int i = 0; i < view.length; i++) {
					// The manager works on model indexes, so each selected view row is converted
					// here.
					model[i] = table.convertRowIndexToModel(view[i]);
				}
				return model;
			}

			public int count() {
				return table.getModel().getRowCount();
			}
		}, table.getSelectionModel());
	}

	public static JComponent make(final JList<?> list, final RowManager manager) {
		return X_make(list, manager, new Rows() {
			public int[] selected() {
				return list.getSelectedIndices();
			}

			public int count() {
				return list.getModel().getSize();
			}
		}, list.getSelectionModel());
	}

	private interface Rows {
		int[] selected();

		int count();
	}

	private static JComponent X_make(JComponent view, final RowManager manager, final Rows rows,
			javax.swing.ListSelectionModel selection) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(view), BorderLayout.CENTER);
		final JButton add = new JButton(ImageRegistry.getImage(SharedImages.ADD));
		add.setToolTipText("Add");
		final JButton remove = new JButton(ImageRegistry.getImage(SharedImages.DELETE));
		remove.setToolTipText("Remove");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] selected = rows.selected();
				// Starting at -1 means that with no selection the row goes at count(), the end;
				// otherwise it goes after the highest selected row, e.g. a selection of {1, 4}
				// calls addRow(5).
				int at = -1;
				for (int s : selected) {
					at = Math.max(at, s);
				}
				manager.addRow(at < 0 ? rows.count() : at + 1);
			}
		});
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manager.removeRow(rows.selected());
			}
		});
		// Set once here, because the listener below only reacts to later selection changes.
		remove.setEnabled(!selection.isSelectionEmpty());
		selection.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Reads the selection from the event's source, which is the model this listener
				// was added to.
				remove.setEnabled(!((javax.swing.ListSelectionModel) e.getSource()).isSelectionEmpty());
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));
		buttons.add(add);
		buttons.add(remove);
		panel.add(buttons, BorderLayout.NORTH);
		return panel;
	}
}

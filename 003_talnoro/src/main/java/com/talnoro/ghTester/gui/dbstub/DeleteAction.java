/*
 * A Swing action that deletes whatever is selected in up to four optional views of a database stub
 * panel: a query list, table and sequence tables, and a stored procedure combo box. The
 * constructor fetches each view from the panel and skips null ones. It listens for selection
 * changes so that the action is enabled only while something is selected. Running the action
 * deletes the selections in every present view, one view after another.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeleteAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private static final String ICON_PATH = "com/talnoro/ghTester/images/data_delete.png"; //$NON-NLS-1$

	private final JList queries;
	private QueryModel queryModel;
	private final JTable tables;
	private TableModel tableModel;

	private final JTable sequences;
	private SequenceModel sequenceModel;

	private final JComboBox storedProcedures;

	/**
	 * Any view the panel returns may be null, and the matching model field then stays null. The
	 * casts require the panel to have installed a QueryModel, TableModel and SequenceModel, or
	 * they throw ClassCastException.
	 */
	DeleteAction(DatabaseStubPanel panel) {
		super(GHMessages.DeleteAction_delete1, GeneralGUIUtils.getIcon(ICON_PATH));
		ListSelectionListener listListener = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				setupButtonEnabled();
			}
		};
		ItemListener itemListener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				setupButtonEnabled();
			}
		};

		queries = panel.getQueries();
		if (queries != null) {
			queryModel = (QueryModel) queries.getModel();
			queries.addListSelectionListener(listListener);
		}

		tables = panel.getTables();
		if (tables != null) {
			tableModel = (TableModel) tables.getModel();
			tables.getSelectionModel().addListSelectionListener(listListener);
		}

		sequences = panel.getSequences();
		if (sequences != null) {
			sequenceModel = (SequenceModel) sequences.getModel();
			sequences.getSelectionModel().addListSelectionListener(listListener);
		}

		storedProcedures = panel.getStoredProcedures();
		if (storedProcedures != null) {
			storedProcedures.addItemListener(itemListener);
		}

		// Runs once here so the starting enabled state matches any existing selection before a
		// listener has fired.
		setupButtonEnabled();
	}

	private void setupButtonEnabled() {
		// The action is enabled if any present view has a selection. For example, empty table
		// selections with a combo item chosen still enable it.
		boolean enabled = (queries != null && queries.getSelectedIndices().length > 0)
						|| (tables != null && tables.getSelectedRows().length > 0)
						|| (sequences != null && sequences.getSelectedRows().length > 0)
						|| (storedProcedures != null && storedProcedures.getSelectedItem() != null);
		setEnabled(enabled);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (queries != null) {
			int[] rows = queries.getSelectedIndices();
			if (rows.length > 0) {
				queryModel.delete(rows);
			}
		}
		if (tables != null) {
			int[] rows = tables.getSelectedRows();
			if (rows.length > 0) {
				// Selected rows are view indices. Converting them through the table's sorter gives
				// model rows, so a sorted or filtered table deletes the intended entries.
				for (int i = 0; i < rows.length; i++) {
					rows[i] = tables.convertRowIndexToModel(rows[i]);
				}
				tableModel.delete(rows);
			}
		}
		if (sequences != null) {
			int[] rows = sequences.getSelectedRows();
			if (rows.length > 0) {
				for (int i = 0; i < rows.length; i++) {
					rows[i] = sequences.convertRowIndexToModel(rows[i]);
				}
				sequenceModel.delete(rows);
			}
		}
		// The selected stored procedure deletes itself through its own delete call rather than
		// through a model.
		if (storedProcedures != null) {
			DatabaseStubResource.StoredProcedureIdentifier item = (DatabaseStubResource.StoredProcedureIdentifier)storedProcedures.getSelectedItem();
			if(item != null){
				item.delete();
			}
		}
	}
}

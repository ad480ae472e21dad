/*
 * Action that deletes the selected rows of the stored procedure invocations table. It is enabled
 * only while at least one row is selected. A selection listener keeps the enabled state current,
 * and it is also called once at construction so the state is right before any selection event
 * arrives.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StoredProcedureInvocationDeleteAction extends AbstractAction {

	private final JTable storedProcedureInvocations;

	public StoredProcedureInvocationDeleteAction(DatabaseStubPanel panel) {
		super(GHMessages.StoredProcedureInvocationDeleteAction_delete, ImageRegistry
				.getImage(SharedImages.DELETE_2));
		storedProcedureInvocations = panel.getStoredProcedureInvocations();

		if (storedProcedureInvocations != null) {
			ListSelectionListener listener = new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					boolean enabled = storedProcedureInvocations != null
							&& storedProcedureInvocations.getSelectedRows().length > 0;

					setEnabled(enabled);
				}
			};

			storedProcedureInvocations.getSelectionModel().addListSelectionListener(listener);
			listener.valueChanged(null);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// View indices are mapped to model indices because the table may be sorted or filtered.
		// Sorting them ascending is needed because the model's delete shifts every later index
		// down by one after each removal.
		if (storedProcedureInvocations != null) {
			int selectedRows[] = storedProcedureInvocations.getSelectedRows();
			if (selectedRows.length > 0) {
				for (int i = 0; i < selectedRows.length; i++) {
					selectedRows[i] = storedProcedureInvocations.convertRowIndexToModel(selectedRows[i]);
				}
				Arrays.sort(selectedRows);
				StoredProcedureModel model = (StoredProcedureModel) storedProcedureInvocations.getModel();
				model.delete(selectedRows);
			}
		}
	}
}

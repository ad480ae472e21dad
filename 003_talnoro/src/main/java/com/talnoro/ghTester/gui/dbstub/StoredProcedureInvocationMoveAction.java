/*
 * Action that moves the selected invocation rows one place up or down, chosen by the up flag at
 * construction. Its enabled state is recomputed when the selection settles and once at
 * construction. The move maps the view selection to model indices and hands them to the table
 * model's moveRows with a delta of -1 or +1.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StoredProcedureInvocationMoveAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private static final String UP_ICON_PATH = "com/talnoro/ghTester/images/arrow_up_green.png"; //$NON-NLS-1$
	private static final String DOWN_ICON_PATH = "com/talnoro/ghTester/images/arrow_down_green.png"; //$NON-NLS-1$
	
	private static final String MOVE_UP_STRING = GHMessages.StoredProcedureInvocationMoveAction_MoveUp;
	private static final String MOVE_DOWN_STRING = GHMessages.StoredProcedureInvocationMoveAction_MoveDown;
	
	private final JTable invocationChooser;
	private final boolean up;

	public StoredProcedureInvocationMoveAction(DatabaseStubPanel panel, boolean up) {
		super(up ? MOVE_UP_STRING : MOVE_DOWN_STRING, GeneralGUIUtils.getIcon(up ? UP_ICON_PATH : DOWN_ICON_PATH));
		this.up = up;
		invocationChooser = panel.getStoredProcedureInvocations();
		if (invocationChooser!=null) {
			ListSelectionListener selListener = new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Events fired while the selection is still adjusting are skipped, so the
					// state is computed once per finished selection.
					if (e.getValueIsAdjusting()==false) {
						setupEnabledState();
					}
				}
			};
			
			invocationChooser.getSelectionModel().addListSelectionListener(selListener);
			setupEnabledState();
		}
	}
	
	private void setupEnabledState() {
		int[] selectedRows = invocationChooser.getSelectedRows();
		if (invocationChooser.getRowCount()==0 || selectedRows.length==0) {
			setEnabled(false);
		} else {
			// The guard row is the edge the move would push past: row 0 for up, the last row for
			// down. Example: with five rows and moving down, the guard is 4, so selecting rows 2
			// and 4 disables the action.
			int guardSelection = 0;
			if (!up) {
				guardSelection = invocationChooser.getRowCount() - 1;
			}
			
			for (int sel : invocationChooser.getSelectedRows()) {
				if (sel==guardSelection) {
					setEnabled(false);
					return;
				}
			}
			setEnabled(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		StoredProcedureModel model = (StoredProcedureModel) invocationChooser.getModel();
		// Moving up subtracts one from each index, and moving down adds one.
		int delta = -1;
		
		if (!up) delta = 1;
		
		int[] selections = invocationChooser.getSelectedRows();
		if (selections.length>0) {
			for (int i = 0; i < selections.length; i++) {
				selections[i] = invocationChooser.convertRowIndexToModel(selections[i]);
			}
			model.moveRows(selections, delta);
		}
	}
}

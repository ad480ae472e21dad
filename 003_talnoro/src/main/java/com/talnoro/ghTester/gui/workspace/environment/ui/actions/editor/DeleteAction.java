/*
 * Deletes the selected environments by marking each one DELETED in the table model, skipping the
 * base environment. The work is wrapped in a routine that a PermissionExecution under the DELETE
 * category runs, with the table set as the parent for its error dialog. Deletion sweeps the whole
 * selection, whereas shouldEnable tests only the environment from getSelectedEnvironment.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor;

import com.talnoro.ghTester.applicationmodel.ApplicationModelConstants;
import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentObject;
import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentTable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionExecution;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.KeyStroke;

/**
 * Deletes the selected environments in the table
 */
public class DeleteAction extends AbstractEnvironmentEditorAction {

	private static final String TOOLTIP = MessageFormat.format( GHMessages.DeleteAction_deleteSelectedEnvCtrlD, KeyUtils.getAcceleratorString( KeyStroke.getKeyStroke( KeyEvent.VK_D, KeyUtils.getPortableControlMask() )));
	
	/**
	 * This is the same table the superclass holds, kept here to configure the permission error
	 * dialog.
	 */
	private final EnvironmentTable m_envTable; 
	private final String m_baseEnvironmnetID;
	
	public DeleteAction(final EnvironmentTable envTable, final String baseEnvironmnetID) {
		super(GHMessages.DeleteAction_delete2, GeneralGUIUtils.getIcon(
				"com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_delete.png"), envTable);

		m_envTable = envTable;
		m_baseEnvironmnetID = baseEnvironmnetID;
		putValue( SHORT_DESCRIPTION, TOOLTIP );
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		
		// The body runs only when PermissionExecution invokes run, so the model stays untouched
		// until then.
		PermissionExecution.Routine<Void> run = new PermissionExecution.Routine<Void>() {

			@Override
			public Void run() {
				for(final EnvironmentObject env : getTable().getSelectedEnvironments()){
					// The base environment is never deleted, even within a wider selection.
					if (!env.getId().equals(m_baseEnvironmnetID)) {
						X_deleteEnvironment(env.getId());
					}
				}
				// Once every selected environment has been handled, the selection is reset to the
				// first row.
				getTable().getSelectionModel().setSelectionInterval(0,  0);
				return null;
			}
		};

		PermissionExecution<Void> pe = new PermissionExecution<Void>( 
				PermissionCategory.DELETE, 
				"com_talnoro_ghTester_permission_type_ResourcePermissionType_id", 
				run);

		// Shows DELETE_MSG in the error dialog, parented to the table, if the permission check
		// fails.
		pe.setErrorDialogConfiguration(m_envTable, ApplicationModelConstants.DELETE_MSG);
		pe.execute();
	}

	@Override
	public boolean shouldEnable() {
		// Only the environment from getSelectedEnvironment is checked against the base ID; a base
		// environment elsewhere in the selection is skipped when deleting.
		final EnvironmentObject selectedEnvironmnet = getTable().getSelectedEnvironment();
		if (selectedEnvironmnet == null || selectedEnvironmnet.getId().equals(m_baseEnvironmnetID)) {
			return false;
		}
		
		return true;
	}
	
	private void X_deleteEnvironment(final String selectedID) {
		// Changes the row's state in the model instead of removing the row.
		getTable().getModel().changeEnvironmentState(selectedID, EnvironmentObject.DELETED);
	}
	
}

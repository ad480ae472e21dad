/*
 * Switches the editor's in-use environment to the selected one after the user confirms.
 * actionPerformed first works out the environment being left: the model's in-use one, or, if the
 * model has none, the project's registered environment, falling back to the base environment. It
 * then asks WorkspaceEnvironmentUtils.confirmEnvironmentSwitch before changing the model.
 * shouldEnable allows the switch only for one selected, non-base row that differs from the
 * environment currently in effect.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor;

import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentObject;
import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentTable;
import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentTableModel;
import com.talnoro.ghTester.gui.workspace.environment.ui.WorkspaceEnvironmentsEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class UseEnvironmentAction extends AbstractEnvironmentEditorAction {

	private static final String TOOLTIP = MessageFormat.format( GHMessages.UseEnvironmentAction_useCurrentSelectedEnv , KeyUtils.getAcceleratorString( KeyStroke.getKeyStroke( KeyEvent.VK_U, KeyUtils.getPortableControlMask() )));
	
	private final Project m_project;
	private final WorkspaceEnvironmentsEditor m_manager;
	
	public UseEnvironmentAction(final EnvironmentTable envTable, final Project project, final WorkspaceEnvironmentsEditor manager) {
		super(GHMessages.UseEnvironmentAction_use, GeneralGUIUtils.getIcon(
				"com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_connection.png"), envTable);
		
		m_project = project;
		m_manager = manager;
		putValue( SHORT_DESCRIPTION, TOOLTIP );		
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final EnvironmentTableModel model = getTable().getModel();
		// There is no null check here; this relies on shouldEnable having passed, which requires
		// exactly one selected, non-base row.
		final EnvironmentObject changeToEnvironment = getTable().getSelectedEnvironment();
		final EnvironmentObject changeFromEnvironment = X_getChangeFromEnvironment(model);

		final String changeToID = changeToEnvironment.getId(); 
		final int ret = WorkspaceEnvironmentUtils.confirmEnvironmentSwitch(m_manager, m_project, changeToEnvironment.getName(), changeToID, changeFromEnvironment.getId());
		
		// Only OK applies the switch; any other result from the confirmation leaves the model
		// unchanged.
		if (ret == JOptionPane.OK_OPTION) {
			model.setInUseEnvironment(changeToID);
			changeToEnvironment.setVisible(true);
			// Repaints column 1 of the row being left, since its in-use state has just changed.
			model.fireTableCellUpdated(model.indexOf(changeFromEnvironment), 1);
		}
	}

	private EnvironmentObject X_getChangeFromEnvironment(final EnvironmentTableModel model) {
		// The fallback order is the model's in-use ID, then the project registry's ID, then the
		// base ID. For example, with no in-use ID and a null registry ID, the base environment is
		// returned.
		EnvironmentObject changeFromEnvironment = model.getEnvironment(model.getInUseEnvironmentID());
		if (changeFromEnvironment == null) {
			String currEnvID = m_project.getEnvironmentRegistry().getEnvironmentID();
			if (currEnvID == null) {
				currEnvID = m_manager.getBaseEnvironmentID();
			}
			changeFromEnvironment = model.getEnvironment(currEnvID);
		}
		return changeFromEnvironment;
	}

	@Override
	public boolean shouldEnable() {

		if ( getTable().getSelectedRowCount()!=1) {
			return false;
		}
		
		final String selectedID = X_getSelectedID();
		if (selectedID == null) {
			return false;
		}
		
		final String appliedID = getTable().getModel().getInUseEnvironmentID();
		// For example, with no in-use ID in the model and registry ID "A", selecting "B" enables
		// the action and selecting "A" disables it. Once the model has in-use "B", the comparison
		// is made against "B" instead.
		final boolean projectEnvSelected = appliedID == null && ! selectedID.equals(m_project.getEnvironmentRegistry().getEnvironmentID());
		final boolean inUseEnvSelected = appliedID != null && ! selectedID.equals(appliedID);
		if (projectEnvSelected || inUseEnvSelected ) {
			return true;
		}
		
		return false;
	}

	private String X_getSelectedID() {
		final EnvironmentObject selectedEnvironmnet = getTable().getSelectedEnvironment();
		// Returns null for the base environment, so the base environment can never be chosen
		// through this action.
		if (selectedEnvironmnet != null && ! selectedEnvironmnet.getId().equals(m_manager.getBaseEnvironmentID())) {
			return selectedEnvironmnet.getId();
		}
		return null;
	}
	
}

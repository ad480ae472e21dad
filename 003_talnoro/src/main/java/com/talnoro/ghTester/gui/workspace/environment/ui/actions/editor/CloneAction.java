/*
 * Clones the single selected environment. actionPerformed passes the table's selected environment
 * to the editor's createNewEnvironment, where CreateNewAction passes null instead. shouldEnable
 * allows this only when exactly one row is selected and that environment is not a default one.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor;

import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentObject;
import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentTable;
import com.talnoro.ghTester.gui.workspace.environment.ui.WorkspaceEnvironmentsEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.KeyStroke;

public class CloneAction extends AbstractEnvironmentEditorAction {

	/**
	 * The tooltip is formatted once, when the class loads, with the text for the Ctrl+L shortcut
	 * built from the portable control mask.
	 */
	private static final String TOOLTIP = MessageFormat.format( GHMessages.CloneAction_cloneSelectedEnv, KeyUtils.getAcceleratorString( KeyStroke.getKeyStroke( KeyEvent.VK_L, KeyUtils.getPortableControlMask() )));
	
	private final WorkspaceEnvironmentsEditor m_manager;
	
	public CloneAction( final EnvironmentTable envTable, final WorkspaceEnvironmentsEditor manager) {
		super(GHMessages.CloneAction_clone, GeneralGUIUtils.getIcon(
				"com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_new.png"), envTable);

		m_manager = manager; 
		
		putValue( SHORT_DESCRIPTION, TOOLTIP );
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		m_manager.createNewEnvironment( getTable().getSelectedEnvironment() );
	}

	@Override
	public boolean shouldEnable() {
		final EnvironmentObject selectedEnvironmnet = getTable().getSelectedEnvironment();

		if (selectedEnvironmnet == null) {
			return false;
		}

		// This runs after the null test because a multi-row selection still reports a selected
		// environment, and cloning needs exactly one row.
		if (getTable().getSelectedRowCount() != 1) {
			return false;
		}
		
		// Default environments cannot be cloned, even when they are the only row selected.
		return !selectedEnvironmnet.isDefault();
	}

}

/*
 * Starts a brand new environment by calling the editor's createNewEnvironment with null, where
 * CloneAction passes the selected environment instead. It is always enabled because it does not
 * depend on any table selection.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor;

import com.talnoro.ghTester.gui.workspace.environment.ui.WorkspaceEnvironmentsEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.KeyStroke;

public class CreateNewAction extends AbstractEnvironmentEditorAction {

	/**
	 * The tooltip is formatted once per class load, with the Ctrl+N shortcut text built from the
	 * portable control mask.
	 */
	private static final String TOOLTIP = MessageFormat.format( GHMessages.CreateNewAction_createNewEnvCtrlN, KeyUtils.getAcceleratorString( KeyStroke.getKeyStroke( KeyEvent.VK_N, KeyUtils.getPortableControlMask() )));
	
	private final WorkspaceEnvironmentsEditor m_manager;
	
	public CreateNewAction(final WorkspaceEnvironmentsEditor manager) {

		// Passes a null table because this action reads no selection; getTable would return null
		// here.
		super(GHMessages.CreateNewAction_creatNew, GeneralGUIUtils.getIcon(
				"com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_add.png"), null);
		
		m_manager = manager;
		
		putValue( SHORT_DESCRIPTION, TOOLTIP );
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		m_manager.createNewEnvironment( null );
	}

	@Override
	public boolean shouldEnable() {
		return true;
	}

}

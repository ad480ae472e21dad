/*
 * Handles the test editor's create/edit data command. It resolves a data source definition from
 * the first selected test node and the editor's project. It then either opens that data for
 * editing or falls back to EditTestDataWizardAction. Both delegates run directly with a null
 * event, parented to the window holding the editor's view.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.ghTester.gui.DataSourceDefinitionProvider;
import com.talnoro.ghTester.gui.OpenTestDataForEditingAction;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Opens the test data associated with the selected test action, or otherwise starts the wizard to create or edit test data.
 */
public class OpenOrCreateTestDataAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final TestEditor<? extends TestDefinition> testEditor;
	
	public OpenOrCreateTestDataAction(TestEditor<? extends TestDefinition> testEditor) {
		super(EditTestDataWizardAction.ACTION_TEXT + "...", GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/create_edit_data_action.gif")); //$NON-NLS-1$
		this.testEditor = testEditor;
		setEnabled(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The editor's window becomes the parent for whichever dialog follows.
		Window frame = GeneralGUIUtils.getWindowForParent(testEditor.getController().getView());
		DataSourceDefinitionProvider provider = DataSourceDefinitionProvider.createFromTestNode(
				testEditor.getController().getSelectedNodes()[0], 
				testEditor.getResource().getProject());
		
		// When no provider can be created from the node, the wizard is started instead of the
		// editor.
		if (provider != null) {
			Action editTestDataAction = new OpenTestDataForEditingAction(provider, testEditor.getResource().getProject(), frame);
			editTestDataAction.actionPerformed(null);
		}
		else {
			new EditTestDataWizardAction(frame, testEditor).runWithEvent(null);
		}
	}
}

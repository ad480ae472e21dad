/*
 * Menu action that adds a new message case to the test being edited. Its enabled state is computed
 * once in the constructor from the current selection, so it does not follow later selection
 * changes. Performing it creates a CaseActionDefinition for the test's project and hands it to the
 * controller's view for insertion.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AddMessageCaseAction extends AbstractAction {
	private final TestEditor<?> m_testEditor;
	
	public AddMessageCaseAction(final TestEditor<?> testEditor) {
		super(GHMessages.AddMessageCaseAction_addMessageCase, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/caseaction.gif")); //$NON-NLS-1$
		m_testEditor = testEditor;
		setEnabled(X_enable());
	}
	
	private boolean X_enable() {
		final TestNode[] nodes = m_testEditor.getController().getSelectedNodes();
		// Enabled only when exactly one node is selected and its type code is MESSAGE_SWITCH_ACTION. No selection or
		// a multiple selection disables the action.
		if (nodes.length == 1) {
			final TestNode node = nodes[0];
			if (node.getType() == TestNodeFactory.MESSAGE_SWITCH_ACTION) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The editor's resource must be a TestDefinition for this cast to succeed; the new case
		// takes that test's project.
		final CaseActionDefinition def = new CaseActionDefinition(((TestDefinition) m_testEditor.getResource()).getProject());
		m_testEditor.getController().getView().addActionDefinitions(new ActionDefinition[]{def});
	}
	
}

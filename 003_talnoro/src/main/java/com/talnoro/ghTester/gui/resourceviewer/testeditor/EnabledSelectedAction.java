/*
 * An action that enables the selected test actions. The constructor enables it only when at least
 * one selected node can change its enabled state and is currently disabled. When run, it enables
 * every selected node holding an ActionDefinition. A temporary listener refreshes each node in the
 * tree while its state is set.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceEvent;
import com.talnoro.ghTester.gui.EditableResourceListener;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EnabledSelectedAction extends AbstractAction {

	private final TestEditor<?> testEditor;

	static boolean hasSelectionEnabledState(TestEditor<?> testEditor, boolean state) {
		// Returns at the first node whose state can change and equals the given state; an empty
		// selection returns false.
		for(TestNode node : testEditor.getController().getSelectedNodes()) {
			if(TestNodes.canChangeEnableState(node)) {
				if(state == TestNodes.isEnabled(node)) {
					return true;
				}
			}
		}
		return false;
	}

	static void setSelectionEnabledState(TestEditor<?> testEditor, boolean state) {
		for(final TestNode node : testEditor.getController().getSelectedNodes()) {
			EditableResource resource = node.getResource();
			// Nodes whose resource is not an ActionDefinition are skipped.
			if(resource instanceof ActionDefinition) {
				EditableResourceListener l = new EditableResourceListener() {

					@Override
					public void resourceChanged(EditableResourceEvent e) {
						testEditor.getController().refresh(node);

					}
				};
				// The listener is attached only around setEnabled, so the node is refreshed for
				// change events raised by that call and not for later edits.
				ActionDefinition action = (ActionDefinition)resource; 				
				action.addEditableResourceListener(l);
				action.setEnabled(state);
				action.removeEditableResourceListener(l);
			}
		}
	}

	public EnabledSelectedAction(TestEditor<?> testEditor) {
		super(GHMessages.EnabledSelectedAction_enable);
		this.testEditor = testEditor;
		// The enabled state is worked out once, from the selection at construction time.
		setEnabled(hasSelectionEnabledState(testEditor, false));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		setSelectionEnabledState(testEditor, true);
	}
}

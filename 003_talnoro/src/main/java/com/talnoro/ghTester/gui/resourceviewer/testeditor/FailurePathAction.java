/*
 * Adds a failure path under a single selected action. X_enable runs once in the constructor and
 * allows the action only for exactly one non-root node whose ActionDefinition supports failure
 * paths. That definition must have none set and no failure path child node. actionPerformed
 * removes the node from the model and builds a failure path from its definition. It attaches that
 * path to the test, appends its nodes under the node, and reinserts the node at its old index. It
 * then makes the node's first child visible.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceListener;
import com.talnoro.ghTester.gui.FailurePathDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This action adds a failure path to the selected action, but only if the action supports failure paths
 * and doesn't already have one.
 */
class FailurePathAction extends AbstractAction
{
	private final TestEditor<?> m_testEditor;
	public FailurePathAction(TestEditor<?> testEditor)
	{
		super(GHMessages.FailurePathAction_addFailurePath, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/failurepath.png"));
		m_testEditor = testEditor;
		
		setEnabled(X_enable());
	}
	
	
	private boolean X_enable() {
		TestNode[] nodes = m_testEditor.getController().getSelectedNodes();
		// Exactly one selected node is required; zero or several disable the action.
		if (nodes.length != 1) {
			return false;
		}
		
		TestNode node = nodes[0];
		EditableResource nodeType = node.getResource();
		// root node
		if (node.getType() == TestNodeFactory.TEST_ROOT) {
			return false;
		}
		// Every non-root node's resource is cast to ActionDefinition.
		if(!((ActionDefinition)nodeType).supportsFailurePaths()) {
			return false;
		}
		if (((ActionDefinition)nodeType).getFailurePath() != null) {
			return false;
		}
		
		
		// Also refuses when a failure path node already exists among the children, even if the
		// definition reports no failure path.
		for(int i = 0; i < node.getChildCount(); i++) {
			TestNode child = node.getChild(i);
			// failure path node
			if (child.getType() == TestNodeFactory.FAILURE_PATH_NODE) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		TestNode[] nodes = m_testEditor.getController().getSelectedNodes();
		// Only an empty selection is checked here; with several selected nodes the first would be
		// used, so the one-node rule relies on the enabled state set at construction.
		if (nodes.length == 0) {
			return;
		}

		TestNode node = nodes[0];
		
		TestNode parent = node.getParent();
		// The index is saved so the node can be reinserted at the same position among its
		// siblings.
		int index = parent.getIndex(node);
		// Removing and later reinserting the node makes the model report it, with its new
		// children, as newly inserted.
		m_testEditor.getController().getModel().removeNodeFromParent(node);
		
		FailurePathDefinition fail = ((ActionDefinition)node.getResource()).getFailurePathsInstance();
		fail.setContainingTest((TestDefinition)m_testEditor.getResource());
		// The test resource is cast to a listener so the failure path's change events reach the
		// containing test.
		fail.addEditableResourceListener((EditableResourceListener) m_testEditor.getResource());
		
		fail.appendNodes(node);
		((ActionDefinition)node.getResource()).setFailurePath(fail);
		
		m_testEditor.getController().getModel().insertNodeInto(node, parent, index);

		// Assumes appendNodes added at least one child; the path to that first child is made
		// visible.
		m_testEditor.getController().getView().makeVisible(node.getChild(0));
	}
	
}

/*
 * Sets the enabled flag on the selected scenario tree nodes to the value given at construction.
 * The action listens to the tree's selection. It is enabled only while at least one selected node
 * would change state.
 */
package com.talnoro.ghTester.gui.scenario;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class EnableAction extends AbstractAction
implements ListSelectionListener {

	private final ScenarioTree m_scenarioTree;
	private final boolean m_enable;

	public EnableAction(final ScenarioTree scenarioTree,  String title, boolean enable) {
		super(title);
		m_scenarioTree = scenarioTree;
		m_enable = enable;
		// Refreshed before the listener is registered, so the initial state matches the current
		// selection.
		refreshActionState();
		m_scenarioTree.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Set<ScenarioTreeNode> affectedNodes = getAffectedNodes();
		for (ScenarioTreeNode node : affectedNodes) {
			node.setEnabled(m_enable);
			m_scenarioTree.getTreeModel().update(node);
		}
	}

	private Set<ScenarioTreeNode> getAffectedNodes() {
		Set<ScenarioTreeNode> affectedNodes = new HashSet<ScenarioTreeNode>();
		for (int row: m_scenarioTree.getSelectedRows() ) {
			ScenarioTreeNode node = (ScenarioTreeNode) m_scenarioTree.getValueAt(row, 0);
			// If any selected row holds a node with no parent, the whole selection yields no
			// nodes, even when other rows would qualify.
			if ( node.getParent() == null ){
//				scenario cannot be enabled or disabled
				return Collections.emptySet();
			}
			// Nodes already in the target state are skipped, so a selection made up only of them
			// disables the action.
			if ( m_enable != node.getEnabled() ) {
				affectedNodes.add(node);
			}
		}
		return affectedNodes;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshActionState();
	}

	public void refreshActionState() {
		setEnabled( getAffectedNodes().size() != 0 );
	}
}

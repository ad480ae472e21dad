/*
 * Supplies the text the find feature matches for each scenario tree node: a scenario's name, or a
 * resource reference's last known path.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.find.AbstractTreeTableSearchSource;
import com.talnoro.ghTester.gui.ResourceReference;

import javax.swing.tree.DefaultMutableTreeNode;

public class ScenarioTreeModelSearchSource extends AbstractTreeTableSearchSource {

	public ScenarioTreeModelSearchSource(ScenarioTree table) {
		super(table, table.getTreeModel());
	}

	@Override
	protected String getTextFromNode(Object o) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)o;

		if (node.getUserObject() != null){
			if (node.getUserObject() instanceof Scenario){
				Scenario scenario	= (Scenario)node.getUserObject();
				return scenario.getName();
			}
			else if (node.getUserObject() instanceof ResourceReference){
				ResourceReference ref = (ResourceReference)node.getUserObject();
				return ref.getLastKnownResourcePath();
			}
		}
		// Nodes with no user object, or with any other payload, yield null text.
		return null;
	}

}

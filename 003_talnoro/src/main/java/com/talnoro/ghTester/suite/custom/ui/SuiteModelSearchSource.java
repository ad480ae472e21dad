/*
 * Lets the tree-table search match suite model nodes by the text of each node's descriptor.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.find.AbstractTreeTableSearchSource;
import com.talnoro.ghTester.suite.custom.model.ApplicationModelItemDescriptor;
import com.talnoro.ghTester.suite.custom.model.Node;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

public class SuiteModelSearchSource extends AbstractTreeTableSearchSource {

	public SuiteModelSearchSource(final JTreeTable table, final TreeTableModel model) {
		super(table, model);
	}

	/**
	 * Every node is cast to Node; a node without a descriptor yields null instead of text.
	 */
	protected String getTextFromNode(final Object node) {
		final ApplicationModelItemDescriptor item = ((Node) node).getDescriptor();
		return item == null ? null : item.getText();
	}
}

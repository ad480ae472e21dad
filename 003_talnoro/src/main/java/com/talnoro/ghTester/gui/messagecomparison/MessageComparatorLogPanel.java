/*
 * Log panel that reacts to selection changes in a comparison tree table. It logs the selected stem
 * node's error descriptors, or its repair history when there are none. Events from other sources
 * are ignored.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import java.util.EventObject;
import java.util.List;

class MessageComparatorLogPanel extends LogPanel {
	MessageComparatorLogPanel(ComparatorNodeStateFactory stateFactory) {
		super(stateFactory);
	}

	@Override
	public void selectionChanged(EventObject e) {

		if (e.getSource() instanceof MessageComparatorTreeTable) {

			final MessageComparatorTreeTable treeTable = (MessageComparatorTreeTable) e.getSource();
			final MergedMessageNode root = ((ComparisonModel) treeTable.getTree().getModel()).getRoot();
			// When the whole message is marked overwritten, nothing is logged, whatever the
			// selection.
			if (root.isWholeMessageOverwritten()) {
				return;
			}

			final MergedMessageNode stemNode = treeTable.getSelectedStemNode();
			if (stemNode != null) {
				// Errors take precedence; the repair history is logged only when the descriptor
				// list is empty.
				final List<DifferenceDescriptor> descriptors = stemNode.getErrorStatus(treeTable);
				if (!descriptors.isEmpty()) {
					logStateErrors(descriptors);
				} else {
					logStatus(stemNode.getRepairHistory());
				}
			}
		}
	}
}

/*
 * Runs the field schema wizard on a node of the expected message in a message comparison. The
 * expected tree, the target node and the schema popup menu provider come from a
 * MessageDiffProcessingContext obtained through a ProcessingContextProvider. After a successful
 * wizard run, the action notifies the expected tree that a schema was applied to the current node.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.FieldSchemaWizardAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeActionEvent;

public class MessageComparatorFieldSchemaWizardAction extends FieldSchemaWizardAction  {

	private static final long serialVersionUID = 1L;

	private final ProcessingContextProvider m_schenaContextProvider;

	public MessageComparatorFieldSchemaWizardAction(ProcessingContextProvider schemaContextProvider) {
		// The provider is called three times, and each result is cast to
		// MessageDiffProcessingContext. Any other context type fails with ClassCastException.
		super(
				((MessageDiffProcessingContext)schemaContextProvider.get()).getExpectedMessageTree(),
				((MessageDiffProcessingContext)schemaContextProvider.get()).getTargetMFN(),
				((MessageDiffProcessingContext)schemaContextProvider.get()).getSchemaPopupMenuProvider()
				);
		m_schenaContextProvider = schemaContextProvider;
	}

	@Override
	protected boolean runWizard(SchemaPopupMenuProvider schemaPopupMenuProvider) {
		MessageDiffProcessingContext context = (MessageDiffProcessingContext)m_schenaContextProvider.get();
		// The tree is notified only when the superclass wizard reports success. A failed or
		// cancelled run returns false and leaves the tree untouched.
		if (super.runWizard(schemaPopupMenuProvider)) {
			MessageComparatorTreeTable expectedTree = (MessageComparatorTreeTable)context.getExpectedMessageTree();
			expectedTree.handleSchemaApplied(new NodeActionEvent(getNode(), null, -1));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the expected tree's selected node or, if nothing is selected, the left data node of
	 * the comparison root. It returns null when neither exists and throws when there is no
	 * expected tree.
	 */
	public MessageFieldNode getNode() {
		MessageComparatorTreeTable expectedMessageTree = (MessageComparatorTreeTable)((MessageDiffProcessingContext)m_schenaContextProvider.get()).getExpectedMessageTree();
		if (expectedMessageTree != null) {
			MessageFieldNode selectedNode = expectedMessageTree.getSelectedNode();
			if (selectedNode == null) {
				// Fall back to the root of the expected message when nothing is selected
				MessageNodeData leftData = ((ComparisonModel)expectedMessageTree.getTree().getModel()).getRoot().getLeftData();
				// If the root has no left data, the null selection falls through to the return
				// below.
				if (leftData != null) {
					return leftData.getMessageFieldNode();
				}
			}
			return selectedNode;
		} else {
			throw new IllegalStateException("There is no selected node");
		}
	}
}

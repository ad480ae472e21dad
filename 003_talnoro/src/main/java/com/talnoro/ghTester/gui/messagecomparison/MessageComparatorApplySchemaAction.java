/*
 * Runs the field schema wizard on a node of the expected (left) comparison tree. It uses the
 * selected node, or the root's left message node when nothing is selected. When the wizard reports
 * success, the same tree is told the schema was applied. The processing context is fetched from
 * the provider on each invocation, so the action always works on the comparison currently shown.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.FieldSchemaWizardAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.node.NodeActionEvent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MessageComparatorApplySchemaAction extends AbstractAction {

	private static final long serialVersionUID = -1460457013557388339L;

	private final ProcessingContextProvider m_schemaProcessingContextProvider;

	public MessageComparatorApplySchemaAction(final ProcessingContextProvider schemaContextProvider) {
		m_schemaProcessingContextProvider = schemaContextProvider;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		final MessageDiffProcessingContext context = m_schemaProcessingContextProvider.get();

		MessageFieldNode node = null;

		// The left body tree is cast to MessageComparatorTreeTable, so a context holding any other
		// tree type fails here with a ClassCastException.
		final MessageComparatorTreeTable expectedTree = (MessageComparatorTreeTable) context.getLeftBodyTree();
		if (expectedTree != null) {
			node = expectedTree.getSelectedNode();
			if (node == null) {
				// With no selection, fall back to the left side of the comparison model's root,
				// i.e. the whole expected message.
				final ComparisonModel treeModel = (ComparisonModel) expectedTree.getTree().getModel();
				final MessageNodeData expectedRoot = treeModel.getRoot().getLeftData();
				if (expectedRoot != null) {
					node = expectedRoot.getMessageFieldNode();
				}
			}
		}

		// Reached when the tree is missing, or when nothing is selected and the root has no left
		// data.
		if (node == null) {
			throw new IllegalStateException(GHMessages.MessageComparatorApplySchemaAction_thereIsNoSelected);
		}

		// The anonymous subclass wraps the base wizard run: handleSchemaApplied fires only when
		// the run returns true, with an event carrying the wizard's node, a null second argument
		// and -1.
		new FieldSchemaWizardAction.BaseEvaluation() {
			@Override
			public boolean runWizard(final ISchemaWizardRunner schemaPopupMenuProvider, final MessageFieldNode node, final MessageTree tree, final Envelope<MessageFieldNode> message) {
				if (super.runWizard(schemaPopupMenuProvider, node, tree, message)) {
					expectedTree.handleSchemaApplied(new NodeActionEvent(node, null, -1));
					return true;
				}
				return false;
			}

		}.runWizard(context.getSchemaPopupMenuProvider(), node, context.getLeftBodyTree(), null);
	}
}

package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

import java.awt.Component;

import org.eclipse.core.runtime.IProgressMonitor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.AbstractSchemaWizardAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.schema.SchemaProperties;

/**
 * Runs the schema wizard on a field of a message tree: the wizard runner asks for the schema and
 * root, and the apply action applies the choice. Without an apply action of its own, the choice is
 * applied to the field and the tree brought up to date ({@link BaseEvaluation}).
 */
public class FieldSchemaWizardAction extends AbstractSchemaWizardAction implements Runnable {

	private static final long serialVersionUID = 1L;

	private final Envelope<MessageFieldNode> m_message;
	private final SchemaPopupMenuProvider m_provider;
	private final ISchemaWizardRunner m_runner;
	private final ISchemaWizardApplyAction m_applyAction;

	/**
	 * The wizard's runner comes from the provider when the wizard runs.
	 */
	public FieldSchemaWizardAction(MessageTree tree, MessageFieldNode node, SchemaPopupMenuProvider provider) {
		super(tree, node);
		m_message = null;
		m_provider = provider;
		m_runner = null;
		m_applyAction = null;
	}

	/**
	 * @param message the message the field belongs to; may be null
	 * @param applyAction what is done with the user's choice
	 */
	public FieldSchemaWizardAction(MessageTree tree, Envelope<MessageFieldNode> message, MessageFieldNode node, ISchemaWizardRunner runner,
			ISchemaWizardApplyAction applyAction) {
		super(tree, node);
		m_message = message;
		m_provider = null;
		m_runner = runner;
		m_applyAction = applyAction;
	}

	public void run() {
		runWizard();
	}

	@Override
	protected boolean runWizard() {
		return runWizard(m_provider);
	}

	/**
	 * @return whether a schema was applied
	 */
	protected boolean runWizard(SchemaPopupMenuProvider provider) {
		final ISchemaWizardRunner runner = provider != null ? provider.getSchemaWizardRunner() : m_runner;
		if (m_applyAction == null) {
			return new BaseEvaluation().runWizard(runner, getNode(), getTree(), m_message);
		}
		return BaseEvaluation.X_run(runner, m_applyAction, getNode(), getTree(), m_message);
	}

	/**
	 * Runs the wizard on a field and applies the chosen formatter and schema to it; the tree is
	 * brought up to date whether or not the apply worked.
	 */
	public static class BaseEvaluation {

		/**
		 * @return whether a schema was applied
		 */
		public boolean runWizard(final ISchemaWizardRunner runner, final MessageFieldNode node, final MessageTree tree,
				final Envelope<MessageFieldNode> message) {
			final ISchemaWizardApplyAction apply = new ISchemaWizardApplyAction() {
				public boolean apply(IProgressMonitor monitor, Component parent, ApplyFormatterToNodeParameter format,
						SchemaProperties schemaProperties, Boolean retainData, boolean applyToSimilar) {
					format.withErrorsShown(parent).retainData(retainData).with(schemaProperties, null);
					final MessageFieldNode applied = MessageEditorActionUtils.applyFormatterToNode(format, node,
							message == null ? null : message.getHeader());
					MessageEditorActionUtils.updateMessageTree(tree, applied, applied != null);
					return applied != null;
				}
			};
			return X_run(runner, apply, node, tree, message);
		}

		static boolean X_run(ISchemaWizardRunner runner, ISchemaWizardApplyAction apply, MessageFieldNode node, MessageTree tree,
				Envelope<MessageFieldNode> message) {
			if (runner == null || node == null) {
				return false;
			}
			if (node.isMessage()) {
				// the schema types of the message schema of the formatter that the tree's editor chose
				final Object formatter = tree == null || tree.getContextInfo() == null ? null : tree.getContextInfo().get("formatter");
				return runner.runSchemaWizardOnMessage(apply, tree, node, node.getSchemaName(), null,
						formatter == null ? null : MessageFormatterManager.getMessageSchema((String) formatter).getSupportedSchemaTypes());
			}
			return runner.runSchemaWizardOnLeaf(apply, tree, node, node.getSchemaName(), null, message);
		}
	}
}

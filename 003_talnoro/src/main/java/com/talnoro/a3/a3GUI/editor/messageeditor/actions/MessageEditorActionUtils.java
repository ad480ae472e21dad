package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.schema.mapping.ExpanderHint;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.GHException;

/**
 * Applies a node formatter, and with it a schema, to a field of a message, and brings a message
 * tree up to date afterwards.
 */
public final class MessageEditorActionUtils {

	/** The key under which the expander finds the message's header in its settings' context. */
	public static final String HEADER_CONTEXT_KEY = "header";

	/** Where the failures of an apply go. */
	public interface ApplyToNodeErrorHandler {
		void error(String message, Throwable cause);

		/** Data of the field that the schema had no place for. */
		void problems(MappingParams params, MessageFieldNode unmatched);
	}

	/** Drops the failures; the apply still answers null. */
	public static final ApplyToNodeErrorHandler IGNORE_ERRORS = new ApplyToNodeErrorHandler() {
		public void error(String message, Throwable cause) {
		}

		public void problems(MappingParams params, MessageFieldNode unmatched) {
		}
	};

	/** Keeps the last error and the last problems for the caller to show. */
	public static class CachedApplyToNodeErrorHandler implements ApplyToNodeErrorHandler {
		private PairValue<String, Throwable> m_error;
		private PairValue<MappingParams, MessageFieldNode> m_problems;

		public void error(String message, Throwable cause) {
			m_error = PairValue.of(message, cause);
		}

		public void problems(MappingParams params, MessageFieldNode unmatched) {
			m_problems = PairValue.of(params, unmatched);
		}

		public PairValue<String, Throwable> getError() {
			return m_error;
		}

		public PairValue<MappingParams, MessageFieldNode> getProblems() {
			return m_problems;
		}
	}

	private MessageEditorActionUtils() {
	}

	/**
	 * @return a handler that shows each error in a dialog over parent
	 */
	public static ApplyToNodeErrorHandler showErrorsOver(final Component parent) {
		return new ApplyToNodeErrorHandler() {
			public void error(String message, Throwable cause) {
				JOptionPane.showMessageDialog(parent, message == null && cause != null ? String.valueOf(cause) : message, null,
						JOptionPane.ERROR_MESSAGE);
			}

			public void problems(MappingParams params, MessageFieldNode unmatched) {
				JOptionPane.showMessageDialog(parent, unmatched.getName(), params.getSchema() == null ? null : params.getSchema().getName(),
						JOptionPane.WARNING_MESSAGE);
			}
		};
	}

	public static MessageFieldNode applyFormatterToNode(ApplyFormatterToNodeParameter param, MessageFieldNode node) {
		return applyFormatterToNode(param, node, null);
	}

	/**
	 * Expands the field with the field expander of the parameter's node formatter, into the
	 * fields of the parameter's schema and root; then, when asked, the new fields' contents. An
	 * expanded field is collapsed first. A message with no node formatter takes the fields of the
	 * root itself. The field's data is kept or dropped as the parameter says.
	 *
	 * @param header the message's header, for formatters that read it; may be null
	 * @return the field, or null when the formatter failed (the parameter's error handler has
	 *         the reason)
	 */
	public static MessageFieldNode applyFormatterToNode(ApplyFormatterToNodeParameter param, MessageFieldNode node, MessageFieldNode header) {
		final ApplyToNodeErrorHandler errors = param.getErrorHandler();
		final String expanderID = NodeFormatterManager.getInstance().getFieldExpanderID(param.getNodeFormatterID());
		if (expanderID == null && node.isMessage() && param.getSchemaName() != null) {
			// a message takes the schema's root itself, with no node formatter, as TestGenerationUtils gives a message its payload
			try {
				MessageSchemaApplicator.apply(node, param.getSchemaProvider(), param.getSchemaName(), param.getRootID(),
						(com.talnoro.schema.mapping.MessageFieldNodeSettings) param.getSettings(), X_isRetainData(param, node));
				return node;
			} catch (final GHException e) {
				errors.error(e.getMessage(), e);
				return null;
			}
		}
		if (expanderID == null) {
			errors.error("No field expander for the node formatter " + param.getNodeFormatterID(), null);
			return null;
		}
		try {
			final FieldExpanderProperties properties = param.getFieldExpanderProperties() != null
					? new FieldExpanderProperties(param.getFieldExpanderProperties())
					: FieldExpanderManager.getInstance().createProperties(param.getSchemaProvider(), expanderID);
			if (param.getSchemaName() != null) {
				properties.setSchemaName(param.getSchemaName());
				properties.setRoot(param.getRootID());
			}
			if (node.isExpanded()) {
				FieldExpanderUtils.collapseField(node, new DefaultCollapseSettings(true, true, true, true));
			}
			final boolean retain = X_isRetainData(param, node);
			final ExpandSettings settings = new ExpandSettings(retain, param.getSettings(), param.getTagDataStore());
			if (header != null) {
				settings.getContextInfo().put(HEADER_CONTEXT_KEY, header);
			}
			final IFieldExpander expander = FieldExpanderManager.getInstance().createFieldExpander(properties);
			if (param.getExpanderHint() != null) {
				final ExpanderHint hint = param.getExpanderHint().apply(expander);
				if (hint != null) {
					settings.getContextInfo().put(ExpanderHint.class.getName(), hint);
				}
			}
			expander.expandField(node, settings);
			node.setNodeFormatter(param.getNodeFormatterID());
			node.setFieldExpanderProperties(properties);
			if (param.getNodeProcessorConfiguration() != null) {
				node.setNodeProcessor(param.getNodeProcessorConfiguration());
			}
			if (param.isRecursivelyExpandContents()) {
				for (final MessageFieldNode child : node.getChildren()) {
					FieldExpanderUtils.expandAll(child);
				}
			}
			if (param.getSchemaPropertyListener() != null && param.getSchemaProperties() != null) {
				param.getSchemaPropertyListener().schemaPropertiesApplied(param.getSchemaProperties());
			}
			return node;
		} catch (final Exception e) {
			errors.error(e.getMessage(), e);
			return null;
		}
	}

	private static boolean X_isRetainData(ApplySchemaToNodeParameter param, MessageFieldNode node) {
		if (param.getRetainData() != null) {
			return param.getRetainData().booleanValue();
		}
		final String content = node.getNodeContents();
		if (!param.isPromptToRetainData() || content == null || content.isEmpty()) {
			return true;
		}
		return JOptionPane.showConfirmDialog(param.getPromptParent(), "Keep the data of " + node.getName() + "?", null,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Shows the new fields of node after an apply: on success the node's part of the tree is
	 * rebuilt and the node selected; either way the tree is repainted.
	 */
	public static void updateMessageTree(MessageTree tree, MessageFieldNode node, boolean success) {
		if (success && node != null) {
			tree.getMessageModel().nodeStructureUpdated(node);
			final TreePath path = new TreePath(tree.getMessageModel().getPathToRoot(node));
			tree.getTree().expandPath(path);
			tree.selectInternalPath(MessageTree.getInternalPath(path));
		}
		tree.repaint();
	}
}

package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;

/**
 * Expands and collapses the fields of node trees with the field expanders that plug-ins
 * contribute ({@link FieldExpanderManager}).
 */
public final class FieldExpanderUtils {

	private FieldExpanderUtils() {
	}

	/** @return true for a field whose content can be expanded: a value, not a message of fields */
	public static boolean canExpandField(final MessageFieldNode node) {
		return !node.isMessage() && !node.isExpanded();
	}

	/** @return true when a field expander expanded the node */
	public static boolean isNodeAnExpandedField(final MessageFieldNode node) {
		return node.isExpanded();
	}

	/** @return true when the node is one of the nodes a field expander built from its parent's content */
	public static boolean isParentExpanded(final MessageFieldNode node) {
		return node.getParent() != null && node.getParent().isExpanded();
	}

	/**
	 * Expands the node with the expander of the ID.
	 *
	 * @param highlightDifferences true to mark the new nodes that the expander flagged with an error
	 *            as not matching the schema
	 * @return null on success, else the reason the expansion failed
	 */
	public static String expandField(final String expanderID, final FieldExpanderProperties properties, final MessageFieldNode node,
			final ExpandSettings settings, final boolean highlightDifferences) {
		final FieldExpanderProperties used = properties != null ? properties
				: FieldExpanderManager.getInstance().createProperties(null, expanderID);
		try {
			expandFieldOrThrowException(node, used, settings, highlightDifferences);
			return null;
		} catch (final FormatterException | IllegalArgumentException e) {
			return e.getMessage();
		}
	}

	/** Like {@link #expandField}, the expander named by the properties' ID, throwing on failure. */
	public static void expandFieldOrThrowException(final MessageFieldNode node, final FieldExpanderProperties properties,
			final ExpandSettings settings, final boolean highlightDifferences) throws FormatterException {
		final IFieldExpander expander = FieldExpanderManager.getInstance().createFieldExpander(properties);
		expander.expandField(node, settings);
		if (highlightDifferences) {
			MessageFieldNodes.doDepthFirstWalk(node, visited -> {
				if (visited.getErrorString() != null) {
					visited.setMatchesSchema(false);
				}
			});
		}
	}

	/**
	 * Expands each field of the tree whose content a node formatter reads, and then the fields
	 * inside what it expanded; the node formatter of each is recorded on it. Fields no formatter
	 * reads keep their content.
	 */
	public static void expandAll(final MessageFieldNode root) {
		final NodeFormatterManager formatters = NodeFormatterManager.getInstance();
		MessageFieldNodes.doDepthFirstWalk(root, node -> {
			if (canExpandField(node)) {
				final String formatterID = formatters.getNodeFormatterIDForContent(node);
				if (formatterID != null
						&& expandField(formatters.getFieldExpanderID(formatterID), null, node, new ExpandSettings(true), false) == null) {
					node.setNodeFormatter(formatterID);
				}
			}
		});
	}

	/**
	 * Collapses the expanded node. With {@link CollapseSettings#isProcessNestedExpansions()}, the
	 * expanded nodes below it are collapsed first.
	 */
	public static void collapseField(final MessageFieldNode node, final CollapseSettings settings) throws FormatterException {
		if (settings.isProcessNestedExpansions()) {
			for (final MessageFieldNode child : node.getChildren()) {
				collapseNested(child, settings.createForChild(child));
			}
		}
		if (node.isExpanded()) {
			FieldExpanderManager.getInstance().createFieldExpander(node.getFieldExpanderProperties()).collapseField(node, settings);
		}
	}

	/** Collapses every expanded node below the node, the deepest first. */
	public static void collapseChildren(final MessageFieldNode node, final CollapseSettingsFactory settings) throws FormatterException {
		for (final MessageFieldNode child : node.getChildren()) {
			collapseNested(child, settings.createForChild(child));
		}
	}

	private static void collapseNested(final MessageFieldNode node, final CollapseSettings settings) throws FormatterException {
		for (final MessageFieldNode child : node.getChildren()) {
			collapseNested(child, settings.createForChild(child));
		}
		if (node.isExpanded()) {
			FieldExpanderManager.getInstance().createFieldExpander(node.getFieldExpanderProperties()).collapseField(node, settings);
		}
	}
}

/*
 * Applies a formatter to a wizard item's message field node and records the formatted node in a
 * modifications store. The execute method first checks that the node can take a formatter. It then
 * runs a compatibility check on clones: it applies the formatter, maps the result to the schema,
 * validates it and tests each child. If that check fails, the force predicate decides whether to
 * go ahead. On success the formatter is applied to the real node, using the item's message header,
 * and the result is stored under the item's index.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ExpansionProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.IntBasedModificationKey;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

public class ApplySchema {

	private final MessageFieldNode node;
	private final RecordingStudioWizardItem item;
	private final MessageModificationsStore modificationsStore;
	/**
	 * Used only when the compatibility check fails; returning true applies the formatter anyway.
	 */
	private final Predicate<Void> force;
	/**
	 * Builds the formatter parameter; it gets a listener bound to the tree when one is set, and
	 * null otherwise, including during the compatibility check.
	 */
	private final Function<? super MessageSchemaPropertyListener, ApplyFormatterToNodeParameter> storeSelectionsAction;
	/**
	 * May be null, in which case no errors are shown against a tree.
	 */
	private final MessageTree tree;

	public ApplySchema(MessageFieldNode node, RecordingStudioWizardItem item, MessageModificationsStore modificationsStore, final ApplyFormatterToNodeParameter param) {
		// Wraps a fixed parameter in a constant function, so the listener argument is ignored.
		this(node, item, modificationsStore, Functions.constant(param));
	}

	public ApplySchema(MessageFieldNode node, RecordingStudioWizardItem item, MessageModificationsStore modificationsStore, Function<? super MessageSchemaPropertyListener, ApplyFormatterToNodeParameter> param) {
		// Never forced and no tree: the formatter is applied only when the compatibility check
		// passes.
		this(node, item, modificationsStore, param, Predicates.alwaysFalse(), null);
	}

	public ApplySchema(MessageFieldNode node, RecordingStudioWizardItem item, MessageModificationsStore modificationsStore, Function<? super MessageSchemaPropertyListener, ApplyFormatterToNodeParameter> param,
			Predicate<Void> force, MessageTree tree) {
		this.node = node;
		this.item = item;
		this.modificationsStore = modificationsStore;
		this.storeSelectionsAction = param;
		this.force = force;
		this.tree = tree;
	}

	public void execute() {
		// With a null node, or one that cannot take a formatter, execute does nothing and nothing
		// is stored.
		if (node == null || !NodeFormatterUtils.canSetNodeFormatter(node)) {
			return;
		}

		// Short-circuiting means force is evaluated only when the compatibility check has failed.
		if (isNodeSchemaCompatible() || force.apply(null)) {
			MessageFieldNode n;

			ApplyFormatterToNodeParameter format;
			if (tree != null) {
				format = storeSelectionsAction.apply(new MessageSchemaPropertyListener(tree));
				format.withErrorsShown(tree);
			} else {
				format = storeSelectionsAction.apply(null);
			}

			n = MessageEditorActionUtils.applyFormatterToNode(format, node, header());
			// The modification is keyed by the item's index and carries expansion state taken from
			// the formatted node.
			modificationsStore.addModification(new IntBasedModificationKey(item.getIndex()), n, new ExpansionProperties(n));
		}
	}

	private MessageFieldNode header() {
		return item.getMessage().getHeader();
	}

	private boolean isNodeSchemaCompatible() {
		// The check works on a clone of the current node, as mapping to the schema
		// applies properties to the nodes being mapped.
		MessageFieldNode clone = node.cloneNode();

		// Called with null, so no tree listener is attached during the check.
		ApplyFormatterToNodeParameter param = storeSelectionsAction.apply(null);

		MessageFieldNode cloneAndNodeAndBase;
		// The header is cloned as well, so the check leaves the real header untouched; a null
		// result counts as incompatible.
		if ((cloneAndNodeAndBase = MessageEditorActionUtils.applyFormatterToNode(param, clone, header().cloneNode())) == null) {
			return false;
		}

		MessageSchemaMapper.mapToSchema(param.getSchemaProvider(), cloneAndNodeAndBase);

		// Validation uses the static schema provider, not the one from the formatter parameter.
		MessageSchemaValidator.validate(clone, StaticSchemaProvider.getSchemaProvider());

		// Each direct child of the clone must match; the first mismatch returns false, and a clone
		// with no children passes.
		for (final MessageFieldNode child : clone.getChildren()) {
			if (!RecordingStudioWizardUtils.allNodesMatchSchema(child)) {
				return false;
			}
		}

		return true;
	}
}

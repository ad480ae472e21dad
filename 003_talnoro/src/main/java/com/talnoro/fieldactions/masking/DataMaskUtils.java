package com.talnoro.fieldactions.masking;

import java.awt.Component;
import java.util.EnumSet;

import javax.swing.JOptionPane;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.permission.type.DataMaskPermissionType;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.rule.DataMaskRuleMatchingContexts;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;

/**
 * The data masks of the fields of a schema: they stand in the rule cache, under the masking
 * context, at the place of the field in its schema, and mask the values of recorded messages.
 */
public final class DataMaskUtils {

	private DataMaskUtils() {
	}

	/** @return the masks at the field's place, or null where it has none */
	public static FieldActionGroup getMaskingFieldActionGroup(final MessageFieldNode node) {
		final Rule rule = RuleCacheRegistry.getInstance().getRuleOnPayload(node, DataMaskRuleMatchingContexts.DATA_MASKING);
		return rule == null || rule.getFieldActionGroup() == null || rule.getFieldActionGroup().isEmpty() ? null : rule.getFieldActionGroup();
	}

	/** @return true when the field's place has masks; only enabled ones where asked */
	public static boolean isMasked(final MessageFieldNode node, final boolean enabledOnly) {
		if (node == null) {
			return false;
		}
		final Rule rule = RuleCacheRegistry.getInstance().getRuleOnPayload(node, DataMaskRuleMatchingContexts.DATA_MASKING);
		return rule != null && (!enabledOnly || rule.isEnabled()) && getMaskingFieldActionGroup(node) != null;
	}

	/** @return true when the field is a leaf of a message whose schema is known, so that it has a place to mask */
	public static boolean canMask(final MessageFieldNode node) {
		if (node == null || !node.isLeaf()) {
			return false;
		}
		for (MessageFieldNode n = node; n != null; n = n.getParent()) {
			if (n.getSchemaName() != null && !n.getSchemaName().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Masks the field's place with the masks. The rule cache keeps rules by the place in the
	 * schema, so a mask that is not schema specific stands at the same place.
	 */
	public static void addMask(final MessageFieldNode node, final FieldActionGroup masks, final boolean schemaSpecific) {
		final Rule rule = new Rule(EnumSet.of(DataMaskRuleMatchingContexts.DATA_MASKING));
		rule.setEnabled(true);
		rule.setFieldActionGroup(masks.cloneActionGroup());
		RuleCacheRegistry.getInstance().setRuleOnPayload(node, rule);
	}

	/** Removes the masks of the field's place, leaving its other rules. */
	public static void deleteMask(final MessageFieldNode node) {
		final Rule rule = new Rule(EnumSet.of(DataMaskRuleMatchingContexts.DATA_MASKING));
		rule.setEnabled(false);
		rule.setFieldActionGroup(new FieldActionGroup());
		RuleCacheRegistry.getInstance().setRuleOnPayload(node, rule);
	}

	/** Replaces the value of each field of the tree that has enabled masks with its masked value. */
	public static void processMasks(final MessageFieldNode root, final DataMaskValueProvider provider) {
		if (root == null || !RuleCacheRegistry.getInstance().hasDataMasks()) {
			return;
		}
		MessageFieldNodes.doDepthFirstWalk(root, node -> {
			if (!isMasked(node, true)) {
				return;
			}
			for (final FieldAction action : getMaskingFieldActionGroup(node)) {
				if (action.isEnabled() && action instanceof DataMaskFieldAction) {
					final Object value = node.getValue() != null ? node.getValue() : node.getExpression();
					node.setValue(((DataMaskFieldAction<?>) action).mask(provider, value == null ? "" : value.toString()), node.getType()); //$NON-NLS-1$
				}
			}
		});
	}

	/** @return true when the current user may take the action on data masks */
	public static boolean checkPermissions(final PermissionCategory category) {
		return CurrentUser.getInstance().get().isPermitted(null, category, DataMaskPermissionType.ID);
	}

	/** Tells the user that the action on data masks is not permitted, with the message where one is given. */
	public static void showPermissionsDialog(final Component parent, final PermissionCategory category, final String message) {
		final String text = message != null ? message : GHMessages.ApplicationModelConstants_currentUserDoesNotHavePermission;
		JOptionPane.showMessageDialog(parent, text, GHMessages.DataMaskPermissionType_dataMask + " (" + category + ")", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

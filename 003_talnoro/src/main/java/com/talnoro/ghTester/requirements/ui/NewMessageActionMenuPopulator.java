/*
 * Builds the entries of a "new message" menu from the messaging operation behind the tree's
 * selected node. For each action in the operation's MEP type it adds a producer entry when a start
 * schema is set, or a consumer entry when an end schema is set. It then adds a plain new-resource
 * entry whenever any node is selected. IActions wraps each action in a Swing menu item.
 */
package com.talnoro.ghTester.requirements.ui;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IActions;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.actions.NewNodeAction;
import com.talnoro.ghTester.gui.GHMessageResource;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

class NewMessageActionMenuPopulator {

	static void populate(JMenu menu, ComponentTree tree) {
		// Null when the selection does not resolve to an operation; then only the plain entry can
		// be added.
		final MessagingOperationDefinition op = ComponentTreeUtils.getOperationDefinition(ComponentTreeUtils.getSelectedNode(tree), tree.getApplicationModel());
		if (op != null) {
			MEPProperties mepProperties = op.getProperties();
			final MEPType mepType = mepProperties.getMEPType();
			// One entry per MEP action, in MEP order; for example, a type with one producer and
			// one consumer action and both schemas set yields two entries before the plain one.
			for (int i = 0; i < mepType.size(); ++i) {
				final MEPType.Action action = mepType.get(i);
				if (action.isProducer()) {
					if (hasStartSchema(mepProperties)) {
						menu.add(adapt(new NewProducerMessageAction(tree, action.getDisplayName())));
					}
				} else {
					if (hasEndSchema(mepProperties)) {
						menu.add(adapt(new NewConsumerMessageAction(tree, action.getDisplayName())));
					}
				}
			}
		}

		//add the new resources action
		if (ComponentTreeUtils.getSelectedNode(tree) != null){
			menu.add(adapt(new NewNodeAction(tree, "message_resource",
				GHMessageResource.NEW_ACTION_LABEL, GHMessageResource.NEW_NAME_HINT)));
		}
	}

	private static boolean hasStartSchema(MEPProperties mepProperties) {
		// Name and root must both be non-null; a name without a root counts as no schema.
		if (mepProperties.getMEPStartSchemaName() != null && mepProperties.getMEPStartSchemaRoot() != null) {
			return true;
		}
		return false;
    }

	private static boolean hasEndSchema(MEPProperties mepProperties) {
		if (mepProperties.getMEPEndSchemaName() != null && mepProperties.getMEPEndSchemaRoot() != null) {
			return true;
		}
		return false;
    }

	private static JMenuItem adapt(IAction action) {
		return IActions.adapt(new JMenuItem(), action);
	}
}

/*
 * Toolbar button for creating a message resource. Clicking it runs a plain new-node action, while
 * its drop-down menu is filled on demand by NewMessageActionMenuPopulator with the
 * operation-specific producer and consumer entries. The button is enabled only while the tree has
 * a selected node, kept current by a selection listener.
 */
package com.talnoro.ghTester.requirements.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.actions.NewNodeAction;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.GHMessageResource;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class NewMessageToolbarAction extends Action {
	private static final String ID = "new_message_toolbar_action";

	private final ComponentTree tree;
	private final Action defaultAction;

	public NewMessageToolbarAction(ComponentTree tree) {
		this.tree = tree;
		// The push action creates an empty message resource with no operation-based content.
		defaultAction = new NewNodeAction(tree, "message_resource", GHMessageResource.NEW_ACTION_LABEL, GHMessageResource.NEW_NAME_HINT);
		setId(ID);
		setDescription(GHMessageResource.NEW_ACTION_LABEL);
		setToolTipText(GHMessageResource.NEW_ACTION_LABEL);
		setStyle(AS_PUSH_BUTTON);
		setImageDescriptor(EditableResourceUtils.getImageDescriptor("message_resource"));
		setMenuCreator(new IMenuCreator() {
			@Override
			public void fill(JMenu menu) {
				// Entries are rebuilt from the current selection each time the menu is filled.
				NewMessageActionMenuPopulator.populate(menu, NewMessageToolbarAction.this.tree);
			}
		});

		this.tree.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
            public void valueChanged(TreeSelectionEvent e) {
				setEnabledState();
			}
		});

		// Sets the initial state before any selection event arrives.
		setEnabledState();
	}

	private void setEnabledState() {
		setEnabled(ComponentTreeUtils.getSelectedNode(tree) != null);
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		defaultAction.runWithEvent(event);
	}
}

/*
 * Filters the component tree down to the places that refer to the selected node. It does this by
 * searching for the node's ID as literal, case-sensitive text through the tree's usual search
 * filter.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.search.SearchFilterUtils;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class FindReferencesAction extends Action {

	private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.findreferencesaction";

	private static final ImageIcon ICON = ImageRegistry.getImage(SharedImages.VIEW);

	private final ComponentTree tree;


	public FindReferencesAction(ComponentTree tree) {
		this.tree = tree;

		setId(ID);
		setText(GHMessages.FindReferencesAction_findReferencesLabel);
		setToolTipText(GHMessages.FindReferencesAction_findReferencesTooltip);
		setImageDescriptor(ImageDescriptor.createFromImage(ICON.getImage()));
		setEnabled(true);

		setStyle(AS_PUSH_BUTTON);
	}

	@Override
	public void run() {
		// Don't do anything, we handle this in runWithEvent( ActionEvent)
	}


	@Override
	public void runWithEvent(ActionEvent e) {
		// With no selection the action does nothing and leaves the current filter untouched.
		if(tree.getSelectionPath() == null) {
			return;
		}
		// The last element of the selection path is cast to IComponentNode, so the tree's nodes
		// are expected to implement it.
		IComponentNode selectedNode = (IComponentNode) tree.getSelectionPath().getLastPathComponent();
		if(selectedNode == null) {
			return;
		}
		String id = selectedNode.getID();

		// Only the text, regular-expression and case options are set on the properties the tree
		// returns; its other search options stay as they were. Turning regular expressions off
		// makes characters such as '.' in an ID match literally.
		SearchResourceProperties searchProps = tree.getSearchProperties();
		searchProps.setText(id);
		searchProps.setRegularExpression(false);
		searchProps.setCaseSensitive(true);
		SearchFilterUtils.applySearchFilter(tree);
	}

}

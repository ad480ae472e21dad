package com.talnoro.eclipse.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JTree;

/** Expands the selected nodes of a tree, all the way down; enabled while nodes are selected. */
public class ExpandAction extends Action {

	private final JTree m_tree;

	public ExpandAction(final JTree tree) {
		super(GHMessages.ExpandAllAction_expandAll, ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/expandallnodes.gif").getImage())); //$NON-NLS-1$
		m_tree = tree;
		setEnabled(tree.getSelectionCount() > 0);
		tree.addTreeSelectionListener(e -> setEnabled(m_tree.getSelectionCount() > 0));
	}

	@Override
	public void run() {
		GeneralGUIUtils.expandSelectedNodes(m_tree);
	}
}

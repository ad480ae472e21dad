/*
 * A Swing action with a localized label and icon that collapses every node of the tree given at
 * construction when triggered.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;

public class CollapseAllAction extends AbstractAction {
	private final JTree m_tree;
	
	public CollapseAllAction(final JTree testTree) {
		super(GHMessages.CollapseAllAction_collapseAll, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/collapseallnodes.gif")); //$NON-NLS-1$
		
		this.m_tree = testTree;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		GeneralGUIUtils.collapseAllNodes(m_tree);
	}
}

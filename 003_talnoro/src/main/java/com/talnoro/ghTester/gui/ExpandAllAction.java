/*
 * Swing action, labelled and given an icon from messages and an image resource, that hands its
 * tree to GeneralGUIUtils.expandAllNodes when triggered.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;

public class ExpandAllAction extends AbstractAction {
    /**
     * Fixed at construction, so each action serves one tree.
     */
    private final JTree m_tree;

    public ExpandAllAction(final JTree tree) {
        super(GHMessages.ExpandAllAction_expandAll, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/expandallnodes.gif")); //$NON-NLS-1$

        m_tree = tree;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        GeneralGUIUtils.expandAllNodes(m_tree);
    }
}

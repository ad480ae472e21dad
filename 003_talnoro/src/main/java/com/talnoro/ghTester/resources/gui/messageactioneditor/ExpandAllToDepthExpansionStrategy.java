/*
 * Expands the Swing tree inside a message tree from its root down to a fixed depth on request. The
 * message tree must be non-null when the strategy is built. The depth is passed unchanged to
 * JTreeUtils.expandToDepth.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.utils.genericGUI.JTreeUtils;

import javax.swing.tree.TreePath;

/**
 * An implementation of {@link MessageTreeExpansionStrategy} that expands the tree to a given depth.
 */
public class ExpandAllToDepthExpansionStrategy implements MessageTreeExpansionStrategy {
    private final MessageTree tree;
    private final int depth;

    public ExpandAllToDepthExpansionStrategy(MessageTree messageTree, int depth) {
        if (messageTree == null) {
            throw new IllegalArgumentException("@tree must be non null.");
        }
        
        this.tree = messageTree;
        this.depth = depth;
    }

    /**
     * Expands the tree.
     */
    @Override
    public void expandMessage() {
        // The root path is rebuilt from the model on each call, so expansion starts from whatever
        // root the model holds at that moment.
        TreePath rootTreePath = new TreePath(tree.getTree().getModel().getRoot());
        JTreeUtils.expandToDepth(tree.getTree(), rootTreePath, depth);
    }
}

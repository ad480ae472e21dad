package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.NodeSelector;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.utils.genericGUI.JTreeUtils;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * A MessageTreeExpansionStrategy that will look for a message node to expand
 * using a given predicate over message field nodes. If there is no found value then
 * a fallback strategy will be used (which can be the Null object).
 */
public class PredicatedExpansionStrategy implements MessageTreeExpansionStrategy {
    private final MessageTree tree;
    private final Predicate<TreePath> predicate;
    private final MessageTreeExpansionStrategy fallbackStrategy;
    
    public PredicatedExpansionStrategy(MessageTree tree, Predicate<MessageFieldNode> predicate, MessageTreeExpansionStrategy fallbackStrategy) {
        this.tree = tree;
        this.fallbackStrategy = fallbackStrategy;
        // Composing with PATH_TO_MFN_FN turns each tree path into its node, so the given predicate
        // only ever sees message field nodes.
        this.predicate = Predicates.compose(predicate, MessageTree.PATH_TO_MFN_FN);
    }
    
    @Override
    public void expandMessage() {
        List<TreePath> pathsToExpand = JTreeUtils.getMatchingPaths( predicate, this.tree.getTree().getModel());
        if(!pathsToExpand.isEmpty()) {
            JTreeUtils.expandPaths(this.tree.getTree(), pathsToExpand);
            // Selects the first match later on the event thread, after the expansion. The last
            // path component must be a MessageFieldNode.
            SwingUtilities.invokeLater(new NodeSelector(tree, (MessageFieldNode) pathsToExpand.get(0).getLastPathComponent()));
        }
        else if( fallbackStrategy != null ) {
            fallbackStrategy.expandMessage();
        }
    }
}

package com.talnoro.ghTester.gui.messagecomparison;

/**
 * Difference checks on merged message nodes.
 */
public class MessageModelUtils {

    /**
     * Returns <code>true</code> if the node or any of its descendants
     * contains a difference.
     *
     * @param node the node to test
     * @return <code>true</code> if the node is a difference node or has descendants
     * that contain changes, otherwise <code>false</code>
     */
    public static boolean isInDifferenceHierarchy(MergedMessageNode node) {
        // Stops at the first changed node found, so subtrees are not searched once a match is
        // found.
        if (hasDifference(node)) {
            return true;
        }

        // Iterate the descendant nodes and check for difference
        for (int i = 0; i < node.getChildCount(); i++) {
            // Recursion goes as deep as the tree. Every child must be a MergedMessageNode.
            if (isInDifferenceHierarchy((MergedMessageNode) node.getChild(i))) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasDifference(MergedMessageNode node) {
        // A node counts as a difference only when its state is marked changed.
        return node.getState().isChanged();
    }

}

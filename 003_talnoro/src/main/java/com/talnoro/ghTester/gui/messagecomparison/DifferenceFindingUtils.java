package com.talnoro.ghTester.gui.messagecomparison;

/**
 * Utility to the process of finding a difference in a group of comparators.
 *
 */
public class DifferenceFindingUtils
{

    /**
     * Interface for identifying a correct difference.
     *
     */
    public interface DifferenceIdentifier {
        /**
         * Is the given node of the correct type?
         * @param node Node to test.
         * @return True if the node is of the correct type.
         */
        boolean isCorrectType(MergedMessageNode node);
    }


    /**
     * Get the first child, the next sibling or the parents next sibling in the message tree.
     * @param node The node after which to find the next.
     * @return The next node.
     */
    public static MergedMessageNode getNextNode(MergedMessageNode node) {
        // Steps in pre-order: first child, then next sibling, then an ancestor's next sibling.
        // Gives null for null input or the last node.
        MergedMessageNode sibling = null;
        if (node != null){
            if (node.getChildCount() > 0){
                sibling = (MergedMessageNode) node.getChild(0);
            } else if (node.getNextSibling() != null){
                sibling = (MergedMessageNode) node.getNextSibling();
            } else {
                sibling = walkBackToNextSibling(node);
            }
        }
        return sibling;
    }

    /**
     * Get the previous sibling in the message tree or the parent node when there is no previous sibling.
     * @param node The node before which to find the previous node.
     * @return The previous node.
     */
    public static MergedMessageNode getPreviousNode(MergedMessageNode node) {
        MergedMessageNode sibling = null;
        if (node != null){
            if (node.getPreviousSibling() != null){
                // The pre-order predecessor is the deepest last descendant of the previous
                // sibling, not the sibling itself.
                sibling = findDeepestLastDescendant((MergedMessageNode) node.getPreviousSibling());
            } else if (node.getParent() != null){
                sibling = (MergedMessageNode) node.getParent();
            }
        }
        return sibling;
    }

    /**
     * Find the number of differences going from the given node and working back.
     * @param node The node to start counting from.
     * @param identifier Test for the type of difference to be counted.
     * @return The number of matching differences.
     */
    public static int calculateDifferenceIndex(MergedMessageNode node, DifferenceIdentifier identifier){
        // The node itself counts if it matches, plus every matching node before it in pre-order.
        // The first matching difference is therefore 1.
        return countDifferencesFrom(getPreviousNode(node), identifier.isCorrectType(node) ? 1 : 0, identifier);
    }

    /**
     * Count the instances of a difference going from the starting node and walking backwards to the root.
     * @param startingNode The node to start counting from.
     * @param current The count so far.
     * @param identifier Test for the type of difference to be counted.
     * @return The updated count.
     */
    private static int countDifferencesFrom(MergedMessageNode startingNode, int current, DifferenceIdentifier identifier) {
        MergedMessageNode node = startingNode;
        // Stops after the root, whose predecessor is null. Cost grows with the number of nodes
        // before the start.
        while(node != null){
            if (identifier.isCorrectType(node)){
                current++;
            }
            node = getPreviousNode(node);
        }
        return current;
    }


    /**
     * Find the parents next sibling node, walking up the tree as far as needed.
     * @param node The node to find the next node.
     * @return The next sibling node.
     */
    private static MergedMessageNode walkBackToNextSibling(MergedMessageNode node) {

        // Recursion depth is at most the tree depth. Every ancestor must be a MergedMessageNode
        // for the casts.
        if (node.getParent() != null){
            if (node.getParent().getNextSibling() != null){
                return (MergedMessageNode) node.getParent().getNextSibling();
            } else {
                return walkBackToNextSibling((MergedMessageNode) node.getParent());
            }
        }
        return null;
    }

    /**
     * Walk forward through the message tree, always selecting the last child, to find the last
     * descendant of the given node.
     * @param node The node to search.
     * @return The last deepest child of the given node.
     */
    private static MergedMessageNode findDeepestLastDescendant(MergedMessageNode node) {
        // Always takes the last child, so a leaf returns itself.
        if (node.getChildCount() > 0){
            return findDeepestLastDescendant((MergedMessageNode) node.getChild(node.getChildCount() - 1));
        }
        return node;
    }

}

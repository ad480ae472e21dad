package com.talnoro.ghTester.gui.messagecomparison;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * A TreeExpansionListener that works both ways so tree expansion can happen on either tree.
 *
 */
class DualTreeExpansionListener implements TreeExpansionListener {

    private final JTree m_oppositeTree;

    /**
     * Default constructor.
     * @param oppositeTree The tree to which changes are to be propagated.
     */
    public DualTreeExpansionListener(JTree oppositeTree) {
        this.m_oppositeTree = oppositeTree;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        // The same TreePath is applied to the other tree. This only works if both trees hold the
        // same node objects.
        m_oppositeTree.collapsePath(event.getPath());
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        m_oppositeTree.expandPath(event.getPath());
    }

    /**
     * Link the expansion of two trees.
     * @param left The first tree.
     * @param right The second tree.
     */
    static void linkExpansion(JTree left, JTree right){
        // Each tree listens to the other, so expanding or collapsing in either one is mirrored in
        // both directions.
        right.addTreeExpansionListener(new DualTreeExpansionListener(left));
        left.addTreeExpansionListener(new DualTreeExpansionListener(right));
    }
}

package com.talnoro.ghTester.gui.scenario;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreeNode;

/**
 * Action to move tree items up or down.
 */
class MoveAction extends AbstractAction implements ListSelectionListener {
	private final ScenarioTree m_scenarioTree;
	private final boolean m_up;

	/**
	 * Create the action.
	 * 
	 * @param title the action title.
	 * @param icon an icon for the title.
	 * @param up if <code>true</code> then this actions moves the selected item
	 *           up otherwise down.
	 */
    public MoveAction(ScenarioTree scenarioTree, String title, Icon icon, boolean up) {
        super(title, icon);
        m_scenarioTree = scenarioTree;
        m_up = up;
        // Disabled until a selection makes a move possible.
        setEnabled(false);
        
        m_scenarioTree.getSelectionModel().addListSelectionListener(this);   
    }
    
    /* (non-Javadoc)
     * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        moveSelectedNodes();
    }
    
    /**
     * Move the selected nodes of the tree.
     */
    public void moveSelectedNodes() {
        List<ScenarioTreeNode> nodes = X_getMoveableNodes();
        
        // The rows are captured before any swap, because the swaps change which rows hold the
        // selected nodes.
        final int [] rows = m_scenarioTree.getSelectedRows();
        
        // Moving up goes in ascending sibling order and moving down in descending order, so
        // selected neighbours never swap with each other. For example, selected siblings 2 and 3
        // moving up become 1 and 2; reversing the order would swap 3 with 2 first and scramble
        // them.
        if (m_up) {
            for (int i = 0 ; i < nodes.size() ; i ++) {
                ScenarioTreeNode node = nodes.get(i);
                X_moveNode(node);
            }
        } else {
            for (int i = nodes.size() -1 ; i >= 0 ; i --) {
                ScenarioTreeNode node = nodes.get(i);
                X_moveNode(node);
            }
        }
        
        // Reselects after the tree has processed the model changes, with each old row shifted by
        // one; rows 4 and 5 moving down reselect 5 and 6.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0 ; i < rows.length ; i ++) {
                    int target = m_up ? rows[i] -1 : rows[i] +1;
                    if (i == 0) {
                        m_scenarioTree.getSelectionModel().setSelectionInterval(target, target);
                    } else {
                        m_scenarioTree.getSelectionModel().addSelectionInterval(target, target);
                    }
                }
            }
        });
    }
    
    /**
     * Move a single node - integral of {@link #moveSelectedNodes()}.
     * 
     * @param node The node to move.
     */
    private void X_moveNode(ScenarioTreeNode node) {        
        // Requires a sibling in the move direction; X_setEnabled only enables the action when the
        // outermost node has one.
        m_scenarioTree.getTreeModel().swap(node, m_up ? (ScenarioTreeNode) node.getPreviousSibling() : (ScenarioTreeNode) node.getNextSibling());
    }
    
    /**
     * Get a listing of nodes which can be moved from the currently selected items.
     * @return A list of moveable nodes
     */
    private List<ScenarioTreeNode> X_getMoveableNodes() {
        /*
         * Only sibling nodes can be moved. Find the selected nodes which
         * are siblings, scanning for the first non-siblinged selected
         * node.
         */
        List<ScenarioTreeNode> moveableNodes = new ArrayList<>();
        
        TreeNode parent = null;
        for (int row : m_scenarioTree.getSelectedRows()) {
            ScenarioTreeNode node = (ScenarioTreeNode) m_scenarioTree.getValueAt(row, 0);
            // A null node, a parentless node or a mix of parents empties the list, so nothing
            // moves.
            if (node == null || node.getParent() == null || (parent != null && !parent.equals(node
                    .getParent()))) {
                moveableNodes.clear();
                break;
            }
            if (parent == null) {
                parent = node.getParent();
            }
            moveableNodes.add(node);
        }
        
        // Sorting by index within the parent gives the order the move loops rely on.
        Collections.sort(moveableNodes, new Comparator<ScenarioTreeNode>() {
            @Override
            public int compare(ScenarioTreeNode o1, ScenarioTreeNode o2) {
                Integer index1 = o1.getParent().getIndex(o1);
                Integer index2 = o2.getParent().getIndex(o2);
                return index1.compareTo(index2);
            }
        });
        
        return moveableNodes;
    }
    
    /**
     * Update button state.
     */
    private void X_setEnabled() {
        List<ScenarioTreeNode> nodes = X_getMoveableNodes();
        
        if (!nodes.isEmpty()) {
            if (m_up) {
                // Up is enabled only when the first node has a previous sibling; down only when
                // the last node has a next sibling.
                setEnabled(nodes.get(0).getPreviousSibling() != null);
            } else {
                setEnabled(nodes.get(nodes.size() -1).getNextSibling() != null);
            }
        } else {
            setEnabled(false);
        }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        X_setEnabled();
    }
}

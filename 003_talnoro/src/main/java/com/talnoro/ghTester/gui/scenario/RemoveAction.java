package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The action which will remove items from the scenario tree.
 */
class RemoveAction extends AbstractAction implements ListSelectionListener {
    /**
	 * The scenario tree.
	 */
	private final ScenarioTree m_scenarioTree;

	/**
     * Construct the remove action.
     * 
     * @param scenarioTree   the scenario tree.
     */
    public RemoveAction(ScenarioTree scenarioTree) {
        super(GHMessages.RemoveAction_remove);
        
        m_scenarioTree = scenarioTree;
        m_scenarioTree.getSelectionModel().addListSelectionListener(this);
        
        X_setEnabledState();
    }
    
    /* (non-Javadoc)
     * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        int option = GeneralGUIUtils.showConfirm(GHMessages.RemoveAction_areYouSureToRemove, GHMessages.RemoveAction_remove, m_scenarioTree);
        if ( option == JOptionPane.YES_OPTION){
            // The stored editor state key is "ScenarioEditorPane." plus the scenario ID, for
            // example "ScenarioEditorPane.abc". It is removed before the nodes. The container
            // node's user object must be a Scenario, or this cast fails.
            String id = ((Scenario)m_scenarioTree.getSelectedContainerNode().getUserObject()).getID();
            String key = "ScenarioEditorPane." + id;
            ComponentSerialiser.getInstance().removeProperty(key);
            remove();
        }      
    }

    /**
     * Remove the items from the tree.
     */
    public void remove() {
        // Ends as the row of the path returned for the last removed node, and stays -1 if nothing
        // was removed.
        int i = -1;
        for (ScenarioTreeNode node : X_getSelectedItems()) {
            int row = m_scenarioTree.getTree().getRowForPath(
                    m_scenarioTree.getTreeModel().remove(node));
            i = row;
        }
        m_scenarioTree.getSelectionModel().setSelectionInterval(i, i);

    }
    
    /**
     * Get a list of removeable tree nodes from the selected items.
     * 
     * @return a list of removeable tree nodes.
     */
    private List<ScenarioTreeNode> X_getSelectedItems() {
        List<ScenarioTreeNode> selectedNodes = new ArrayList<>();
        
        for (int row : m_scenarioTree.getSelectedRows()) {
            ScenarioTreeNode node = (ScenarioTreeNode) m_scenarioTree.getValueAt(row, 0);
            // Parentless nodes (the root) are never removed.
            if (node.getParent() != null) {
                selectedNodes.add(node);
            }
        }
        return selectedNodes;
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        X_setEnabledState();
    }

    /**
     * Set the enabled status of this button depending on the tree
     * state.
     */
    private void X_setEnabledState() {
        int[] selectedRows = m_scenarioTree.getSelectedRows();

        // Disabled when nothing is selected or when only row 0 is selected. Row 0 together with
        // other rows still enables the action, and the root is then skipped.
        boolean disable = selectedRows.length == 0
                        || (selectedRows.length == 1 && selectedRows[0] == 0);
        
        setEnabled(!disable);
    }
}

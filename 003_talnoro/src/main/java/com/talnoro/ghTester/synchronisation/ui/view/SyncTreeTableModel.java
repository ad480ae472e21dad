/*
 * Adapts a tree of DefaultMutableTreeNodes, whose root holds a SyncModel, to a three-column tree
 * table of path, sync state and source paths. The first column is the tree itself and accepts
 * Boolean edits: setValueAt pushes the value down the node's subtree and, when it is true, up
 * through its ancestors. SyncSourceItem nodes keep that flag in the SyncModel, while SyncSource
 * and String nodes keep it in a local map that is pruned when nodes are removed. Updated nodes
 * fire nodes-changed events so the view repaints their rows.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class SyncTreeTableModel extends AbstractTreeTableModel {

    /**
     * Column headers in display order: index 0 is the tree column, 1 is the status and 2 is the
     * source paths.
     */
    private final static String[] COLUMNS = {GHMessages.SyncTreeTableModel_path, GHMessages.SyncTreeTableModel_status, GHMessages.SyncTreeTableModel_source};

    /**
     * Check state for SyncSource and String nodes, which have no entry in the SyncModel.
     */
    private final Map<DefaultMutableTreeNode, Boolean> m_nonSyncModelNodes = new HashMap<>();

    public SyncTreeTableModel(final DefaultMutableTreeNode root) {
        super(root);
    }

    /**
     * Expects the root node's user object to be the SyncModel.
     */
    public SyncModel getSyncModel(){
        return (SyncModel) ((DefaultMutableTreeNode)getRoot()).getUserObject();
    }

    /**
     * A node with no map entry counts as checked, so untouched folders start out enabled.
     */
    public Boolean getNonSyncModelSyncState(final DefaultMutableTreeNode treeNode){
        final Boolean state = m_nonSyncModelNodes.get(treeNode);
        if (state != null){
            return state;
        }

        return true;
    }

    @Override
    public Object getChild(final Object parent, final int index) {

        if ( (parent != null) && (parent instanceof DefaultMutableTreeNode) ) {
            return ((DefaultMutableTreeNode) parent).getChildAt(index);
        }

        return null;
    }

    @Override
    public int getChildCount(final Object parent) {

        if ( (parent != null) && (parent instanceof DefaultMutableTreeNode) ){
            return ((DefaultMutableTreeNode)parent).getChildCount();
        }

        return 0;
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName(final int column) {
        return COLUMNS[column];
    }

    /**
     * Reporting TreeTableModel.class for column 0 marks it as the column where the tree is
     * rendered.
     */
    @Override
    public Class getColumnClass(final int column) {
        if (column == 0){
            return TreeTableModel.class;
        }

        return super.getColumnClass(column);
    }

    /**
     * Column 0 must be editable so clicks reach the tree and its check value can change.
     */
    @Override
    public boolean isCellEditable(final Object node, final int column) {

        if (column == 0){
            return true;
        }

        return super.isCellEditable(node, column);
    }

    /**
     * Column 0 returns the node itself for the tree renderer; columns 1 and 2 have values only for
     * SyncSourceItem nodes and give null for every other node.
     */
    @Override
    public Object getValueAt(final Object node, final int column) {

        if (column == 0){
            return node;
        }

        if ( (node != null) && (node instanceof DefaultMutableTreeNode) ) {

            final Object contents = ((DefaultMutableTreeNode) node).getUserObject();

            if (contents == null || !(contents instanceof SyncModel)) {
                if (contents == null || !(contents instanceof SyncSource)) {
                    if (contents != null) {
                        if (contents instanceof SyncSourceItem) {
                            if (column == 1) {
                                return getSyncModel().getSyncState((SyncSourceItem) contents);
                            } else if (column == 2) {
                                return ((SyncSourceItem) contents).getSyncSourceInternalPaths();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only a Boolean in column 0 changes check state. A true value first enables every ancestor,
     * so checking a deep leaf also checks its folders up to the root. A false value touches only
     * the node and its subtree, leaving ancestors checked.
     */
    @Override
    public void setValueAt(final Object value, final Object node, final int column) {

        if (column == 0 && value instanceof Boolean){

            if ((Boolean)value){

                X_setEnabledParentState((DefaultMutableTreeNode)node, (Boolean)value);
            }

            X_recursivelySetThePerformSyncStateOnNodeAndChildren((DefaultMutableTreeNode)node, (Boolean)value);
        }

        super.setValueAt(value, node, column);
    }

    protected void modelFireTreeNodesChanged(Object[] path, int[] childIndices, Object[] children) {
        super.fireTreeNodesChanged(this, path, childIndices, children);
    }

    protected void modelFireTreeNodesInserted(Object[] path, int[] childIndices, Object[] children) {
        super.fireTreeNodesInserted(this, path, childIndices, children);
    }

    /**
     * Drops the removed children's map entries before notifying, so removed nodes are not kept in
     * the map.
     */
    protected void modelFireTreeNodesRemoved(Object[] path, int[] childIndices, Object[] children) {

        if (children != null){
            for (Object object : children) {
                m_nonSyncModelNodes.remove(object);
            }
        }

        super.fireTreeNodesRemoved(this, path, childIndices, children);
    }

    /**
     * Walks from the direct parent up to the root. The root's SyncModel matches neither branch, so
     * nothing is stored for it, and it fires no event because it has no parent to index it under.
     */
    private void X_setEnabledParentState(final DefaultMutableTreeNode node, final Boolean value) {

        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
        while( parent != null ){
            final DefaultMutableTreeNode tmpParent = (DefaultMutableTreeNode) parent.getParent();

            final Object object = parent.getUserObject();

            if (object instanceof SyncSourceItem){
                getSyncModel().setPerformSynchronisation((SyncSourceItem)object, value);
            }else if (object instanceof SyncSource || object instanceof String){
                m_nonSyncModelNodes.put(parent, value);
            }

            if (tmpParent != null){

                // The event names the parent's path together with its index under that parent,
                // which is what the listeners need to find the row.
                Object[] path = tmpParent.getPath();
                int[] childIndices = {tmpParent.getIndex(parent)};
                Object[] children = {parent};
                fireTreeNodesChanged(this, path, childIndices, children);

            }

            parent = tmpParent;
        }
    }

    /**
     * Depth-first: sets this node's flag, fires a change for its row under its parent, then
     * repeats for each child. For a folder with two leaf items, three change events are fired.
     */
    private void X_recursivelySetThePerformSyncStateOnNodeAndChildren(final DefaultMutableTreeNode node, final Boolean value) {

        final Object object = node.getUserObject();

        if (object instanceof SyncSourceItem){
            getSyncModel().setPerformSynchronisation((SyncSourceItem)object, value);
        }else if (object instanceof SyncSource || object instanceof String){
            m_nonSyncModelNodes.put(node, value);
        }

        final DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();

        Object[] path = parent.getPath();
        int[] childIndices = {parent.getIndex(node)};
        Object[] children = {node};
        fireTreeNodesChanged(this, path, childIndices, children);

        final int size = node.getChildCount();
        for (int i=0; i<size; i++){
            final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
            X_recursivelySetThePerformSyncStateOnNodeAndChildren(childNode, value);
        }
    }
}

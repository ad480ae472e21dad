/*
 * Adapts a tree of EnvNode objects to a three-column tree table: the node itself in the tree
 * column, then its value, then its description. Edits through setValueAt change the node and fire
 * a change event. addNodes grafts a node's ancestor chain into the model, reusing children that
 * match by equals. removeNode detaches a node and also prunes parents it leaves empty, stopping at
 * the root. Every event builds its tree path with createPath, which follows parent links up to the
 * parentless top node.
 */
package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.node.INode;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.util.ArrayList;
import java.util.Iterator;

public class EnvironmentTagsModel extends AbstractTreeTableModel 
{

    /**
     * Header texts are read from the message bundle once, when the class loads.
     */
    private static String TAG_NAME = GHMessages.EnvironmentTagsModel_tag;
    private static String VALUE_COL_NAME = GHMessages.EnvironmentTagsModel_value;
    private static String DESCRIPTION_COL_NAME = GHMessages.EnvironmentTagsModel_description;
    
    public EnvironmentTagsModel(EnvNode rootNode) 
    {
        super(rootNode);
    }
 
    /**
     * EnvNode instances decide leafness themselves; any other object falls back to the base
     * model's rule.
     */
    public boolean isLeaf(Object node)
    {
        if (node instanceof EnvNode) {
            return ((EnvNode)node).isLeaf();
        } else {
            return super.isLeaf(node);
        }
    }
 
    public int getColumnCount()
    {
        return 3;
    }
    
    @Override
    public String getColumnName(int column)
    {
        // The default branch covers column 2 and any larger index, so none of them gets an empty
        // header.
        String columnName = "";       //$NON-NLS-1$
 
        switch (column)
        {
        case 0:
            columnName = TAG_NAME;
            break;
        case 1:
            columnName = getValueColumnName();
            break;
        default:
            columnName = DESCRIPTION_COL_NAME;
            break;
        }
        
        return columnName;
    }
    
    /**
     * Subclasses can override this to rename only the value column.
     */
    protected String getValueColumnName() {
        return VALUE_COL_NAME;
    }
 
    @Override
    public Object getValueAt(Object node, int column)
    {
        // Column 0, and any index not matched below, returns the node itself, which the tree
        // column renders.
        Object valueAt = node;
 
        switch (column)
        {
            case 1:
                valueAt = ((EnvNode)node).getValue();
                break;
            case 2:
                valueAt = ((EnvNode)node).getDescription();
            break;
            default:
            break;
        }
 
        return valueAt;
    }
    
    @Override
    public void setValueAt(Object aValue, Object node, int column) 
    {
 
        EnvNode valueNode = (EnvNode)node;
        // The cast requires a String for all three editable columns; each edit fires a change
        // event so the row repaints.
        String value = (String)aValue;
 
        switch (column)
        {
            case 0:
                valueNode.setVariableName(value);
                fireNodeValueChanged(valueNode);
                break;
            case 1:
                valueNode.setValue(value);
                fireNodeValueChanged(valueNode);
                break;
            case 2:
                valueNode.setDescription(value);
                fireNodeValueChanged(valueNode);
            break;
            default:
                super.setValueAt(aValue, node, column);
            break;
        }
    }
    
    @Override
    public Class getColumnClass(int column)
    {
        // Columns 0 and 3 or more report TreeTableModel.class, which sets them apart from the two
        // plain String columns.
        switch (column)
        {
            case 1:
                return String.class;
            case 2:
                return String.class;
            default:
                return TreeTableModel.class;
        }
    }
 
    // The model knows how to return the children [of the specified column)
    // ([0]) in this case) the TreeTable will ask the Model how to find
    // the children
    public Object getChild(Object parent, int index)
    {
        // Any parent passed in must implement INode or the cast fails.
        INode node = (INode)parent;
        return node.getChild(index);
    }
    
    public int getChildCount(Object parent)
    {
        INode node = (INode)parent;
        return node.getChildCount();
    }
    
    /**
     * Returns null when no node in the tree has that variable name.
     */
    public EnvNode getNode(String variableName) {
        EnvNode node = null;
        EnvNode root = (EnvNode)getRoot();
        
        node = X_locateNode(root, variableName);
        return node;
    }
    
    /**
     * Pre-order depth-first search: the node is tested before its children, children in order, and
     * the first match ends the search.
     */
    private EnvNode X_locateNode(EnvNode node, String variableName) {
        EnvNode returnNode = null;
        if(node.getVariableName().equals(variableName)) {
            returnNode = node;
        }
        Iterator<EnvNode> children = node.getChildren().iterator();
        while(returnNode == null && children.hasNext()) {
            returnNode = X_locateNode(children.next(), variableName);
            if(returnNode != null) {
                break;
            }
        }
        
        return returnNode;
    }
    
    /**
     * Recursion builds the list from the top down: for C under B under root A, the result is [A,
     * B, C].
     */
    public ArrayList<EnvNode> createPath(EnvNode node) {
        ArrayList<EnvNode> path = new ArrayList<EnvNode>();
        
        if (node.getParent() == null) {
            path.add(node);
        } else {
            path = createPath(node.getParent());
            path.add(node);
        }
        return path;
    }

    /**
     * Returns true when a node was inserted, and false when every node on the path already exists
     * or the path holds only the root.
     */
    public boolean addNodes(EnvNode node) {
        ArrayList<EnvNode> path = createPath(node);
        return X_addNodesToModelWhereNodesDoNotExist((EnvNode)getRoot(), path, 0);
    }

    public void removeNode(EnvNode node) {

        EnvNode parent = node.getParent();
        if (parent == null) { // if the node has no parent it is the root node
            int index = getIndexOfChild(parent, node);
            node.remove();
            fireNodeRemoved(parent, node, index);
            return;
        }

        // The parent keeps other children, so only this node goes, reported at the index read
        // before removal.
        if (parent.getChildCount() > 1) {
            int index = getIndexOfChild(parent, node);
            node.remove();
            fireNodeRemoved(parent, node, index);
        } else {
            // The parent is now empty. For root, A, B with A's only child B, removing B recurses
            // to A, and the event is fired once for A under root.
            node.remove();

            // empty parents are removed too, except the root
            if (!parent.equals(getRoot())) {
                removeNode(parent);
            }
            else {
                fireNodeRemoved(parent, node, 0);
            }
        }
    }
    
    protected void fireNodeRemoved(EnvNode parentNode, EnvNode valueNode, int index) {
        ArrayList<EnvNode> path = createPath(parentNode);
        fireTreeNodesRemoved(this, path.toArray(), new int[]{index}, new EnvNode[]{valueNode});
    }
        
    /**
     * The index is looked up on the parent, so the node must still be attached when this runs.
     */
    protected void fireNodeValueChanged(EnvNode valueNode) {
        EnvNode parent = valueNode.getParent();
        ArrayList<EnvNode> path = createPath(parent);
        fireTreeNodesChanged(this, path.toArray(), new int[]{getIndexOfChild(parent, valueNode)}, new EnvNode[]{valueNode});

    }
        
    /**
     * Public so code that adds children directly can send the same insert notification.
     */
    public void fireNodeInserted(EnvNode parent, EnvNode child, int index) {
        ArrayList<EnvNode> path = createPath(parent);
        fireTreeNodesInserted(this, path.toArray(), new int[]{index}, new EnvNode[]{child});
    }
    
    private boolean X_addNodesToModelWhereNodesDoNotExist(
        EnvNode modelNode, 
        ArrayList<EnvNode> path,
        int index) {
        
        // Running past the path's end means every path node already exists, so nothing is
        // inserted.
        if (index >= path.size()) {
            return false;
        }
        
        EnvNode pathNode = path.get(index);
        
        // The root node has no parent; skip it
        if (pathNode.getParent() == null) {
            // Only the first call meets the parentless top node, because createPath puts it at
            // index 0.
            index++;
            if (index >= path.size()) {
                return false;
            }
            pathNode = path.get(index);
        }
        
        for (int i=0; i < modelNode.getChildCount(); i++) {
            
            EnvNode child = modelNode.getChild(i);
            
            // Matching uses equals, so the model's child can be a different object from the path
            // node.
            if (child.equals(pathNode)) {
                // Node already exists, descend into it
                index++;
                return X_addNodesToModelWhereNodesDoNotExist(child, path, index);
            }
        }
        
        // Only the first missing path node is moved under modelNode, and deeper path entries are
        // not visited.
        EnvNode tailNode = path.get(index);
        tailNode.remove();
        modelNode.addChild(tailNode);

        // The index is read after addChild so the event reports the node's actual position.
        fireNodeInserted(modelNode, tailNode, getIndexOfChild(modelNode, tailNode));
        
        return true;
    }
}

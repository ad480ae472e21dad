/*
 * Adapts a tree of IPathNode objects to the Swing TreeModel interface, so a JTree can display it.
 * Every node argument is cast to IPathNode, and child lookups go to the node's child list.
 * Leafness comes from the node's own isLeaf rule, so file and resource nodes can show as branches
 * even when they have no children. Registered listeners are stored without duplicates, and no
 * event is sent to them.
 */
package com.talnoro.ghTester.gui.pathselector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class PathSelectorTreeModel implements TreeModel {

    private final List<TreeModelListener> m_listeners = new ArrayList<TreeModelListener>();
    
    private final IPathNode m_root;
    
    public PathSelectorTreeModel(IPathNode root) {
       m_root = root;
    }
    
    @Override
    public void addTreeModelListener(TreeModelListener l ) {
        if( m_listeners.contains(l) == false ) {
            m_listeners.add(l);
        }
    }

    @Override
    public Object getChild(Object parent, int index ) {
        IPathNode parentIPathNode = (IPathNode)parent;
        return parentIPathNode.getChildren().get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        IPathNode parentIPathNode = (IPathNode)parent;
        return parentIPathNode.getChildren().size();
    }

    @Override
    public int getIndexOfChild( Object parent, Object child ) {
        IPathNode parentIPathNode = (IPathNode)parent;
        // Uses the last match in the child list, and returns -1 when the child is not under this
        // parent.
        return parentIPathNode.getChildren().lastIndexOf( child );
    }

    @Override
    public Object getRoot() {
        return m_root;
    }

    @Override
    public boolean isLeaf( Object node ) {
        IPathNode nodeIPathNode = (IPathNode)node;
        return nodeIPathNode.isLeaf();
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
       m_listeners.remove(l);
    }

    @Override
    public void valueForPathChanged( TreePath path, Object newValue ) {}

}

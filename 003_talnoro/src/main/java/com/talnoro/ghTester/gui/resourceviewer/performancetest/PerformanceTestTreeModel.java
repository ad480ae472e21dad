/*
 * Presents a PerformanceTestModel as a two-level Swing tree: the model itself is the root, and its
 * distributed tests are its leaf children. It registers itself on the performance model when
 * constructed and turns that model's add and remove callbacks into treeNodesInserted and
 * treeNodesRemoved events for its own listeners. dispose must be called to detach it from the
 * performance model.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.performance.model.DistributedTestModel;
import com.talnoro.ghTester.performance.model.PerformanceTestModel;
import com.talnoro.ghTester.performance.model.PerformanceTestModelListener;

import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class PerformanceTestTreeModel implements TreeModel, PerformanceTestModelListener {
    
    
    /**
     * Each listener is kept once; adding the same one again has no effect.
     */
    private ArrayList<TreeModelListener> m_listeners = new ArrayList<TreeModelListener>();
    private PerformanceTestModel m_model;

    
    public PerformanceTestTreeModel(PerformanceTestModel model) {
        m_model = model;
        m_model.addPerformanceTestModelListener(this);
    }
    
    public void dispose() {
        m_model.removePerformanceTestModelListener(this);
    }
    
    /**
     * Events use the root as the parent path, with the index the performance model reports for the
     * added test.
     */
    public void distributedTestAdded(DistributedTestModel distributedTest, int index) {
        TreeModelEvent event = new TreeModelEvent(this, 
                new Object[] { getRoot() }, 
                new int[] { index },
                new Object[] { distributedTest });

        for (TreeModelListener l : m_listeners) {
            l.treeNodesInserted(event);
        }
    }

    public void distributedTestRemoved(DistributedTestModel distributedTest, int index) {
        TreeModelEvent event = new TreeModelEvent(this, 
                new Object[] { getRoot() }, 
                new int[] { index },
                new Object[] { distributedTest });
        
        for (TreeModelListener l : m_listeners) {
            l.treeNodesRemoved(event);
        }
    }

    
    public void addTreeModelListener(TreeModelListener l) {
        if ( !m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }

    public void removeTreeModelListener(TreeModelListener l) {
        m_listeners.remove(l);
    }

    /**
     * Only the root has children; any other parent yields null here, and getChildCount and
     * getIndexOfChild answer 0 and -1 for it.
     */
    public Object getChild(Object parent, int index) {
        if ( parent instanceof PerformanceTestModel) {
            return ((PerformanceTestModel)parent).getDistributedTest(index);
        }
        return null;
    }

    public int getChildCount(Object parent) {
        if ( parent instanceof PerformanceTestModel) {
            return ((PerformanceTestModel)parent).getDistributedTestCount();
        }
        return 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        if ( parent instanceof PerformanceTestModel) {
            return ((PerformanceTestModel)parent).indexOf((DistributedTestModel)child);
        }
        return -1;
    }

    public Object getRoot() {
        return m_model;
    }

    public boolean isLeaf(Object node) {
        return node instanceof DistributedTestModel;
    }

    /**
     * The path argument is not used: the changed node's index is looked up under the root from
     * newValue itself.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        TreeModelEvent event = new TreeModelEvent(this, 
                new Object[] { getRoot() }, 
                new int[] { getIndexOfChild(getRoot(), newValue) },
                new Object[] { newValue });

        for (TreeModelListener l : m_listeners) {
            l.treeNodesChanged(event);
        }

    }

}

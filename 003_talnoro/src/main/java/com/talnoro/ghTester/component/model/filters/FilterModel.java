/*
 * Base for tree models that present a filtered view of another ComponentTreeModel. Each filter
 * registers itself as a listener of the model it wraps. It asks the subclass's validFilteredChild
 * about each child and caches the accepted children per parent, sorted, the first time they are
 * requested. The fire*Event overrides map the parent to its visible node, update that cache, and
 * re-fire to this model's listeners only when containsChild reports the node. The cache is the
 * shared state: getChildren fills it lazily, insert and remove events patch it, and dispose clears
 * it. A wrapped model must therefore be set before getChildren or isLeafComponent is called.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.IComponentTreeModelEventFilter;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;

public abstract class FilterModel extends ComponentTreeModel implements IComponentTreeModelEventFilter {
    /**
     * The wrapped model. It stays null until it is given to a constructor or to setModel.
     */
    private ComponentTreeModel m_model;
    /**
     * Accepted children for each parent, kept in sorted order. A parent without an entry has
     * either not been listed yet or has lost its last child. The keys rely on the equals and
     * hashCode of IComponentNode.
     */
    protected final Map<IComponentNode, List<IComponentNode>> m_cachedChildren = new HashMap<IComponentNode, List<IComponentNode>>();


    public FilterModel() {
    }

    public FilterModel(final ComponentTreeModel model) {
        X_setModel(model);
    }

    @Override
	public IComponentNode getRootComponent() {
        if (getModel() != null) {
            return getModel().getRootComponent();
        }
        return null;
    }

    /**
     * Replacing a set model first calls dispose, which detaches this listener from the old model
     * and drops every cached list computed from it.
     */
    public void setModel(final ComponentTreeModel model) {
        if (m_model != null) {
            dispose();
        }
        X_setModel(model);
    }

    private void X_setModel(final ComponentTreeModel model) {
        m_model = model;
        if (m_model != null) {
            m_model.addComponentModelListener(this);
        }
    }

    public final ComponentTreeModel getModel() {
        return m_model;
    }

    /**
     * The model reference is kept, so getModel still returns it after disposal and a later
     * setModel disposes again.
     */
    public void dispose() {
        if (m_model != null) {
            m_model.removeComponentModelListener(this);
        }
        if (m_cachedChildren != null) {
            m_cachedChildren.clear();
        }
    }

    /**
     * Indicates whether the given parent's child should be returned in the tree model.
     *
     * @param parent the parent
     * @param child the child of the given parent to process
     * @return <code>true</code>, if the child should be included in the tree model, otherwise <code>false</code>
     */
    public abstract boolean validFilteredChild(IComponentNode parent, IComponentNode child);

    /**
     * Delegates without any filtering. It throws NullPointerException when no model is set.
     */
    @Override
    public boolean isLeafComponent(IComponentNode component) {
        return getModel().isLeafComponent(component);
    }

    @Override
    public List<IComponentNode> getChildren(final IComponentNode parent) {
        //Child is found in getModel() and then we check it is a valid filtered child
        List<IComponentNode> cachedChildren = m_cachedChildren.get(parent);
        // Each parent is computed only once. Later calls return the same list object, so callers
        // see the in-place updates made by the event handlers, and any change a caller makes
        // alters the cache itself.
        if (cachedChildren == null) {
            cachedChildren = new ArrayList<IComponentNode>();
            populateChildrenList(parent, cachedChildren);
            m_cachedChildren.put(parent, cachedChildren);
        }
        return cachedChildren;
    }

    /**
     * Filters first and then sorts with the natural ordering of IComponentNode, so the view's
     * order does not depend on the wrapped model's order.
     */
    protected void populateChildrenList(final IComponentNode parent, final List<IComponentNode> childrenList) {
        for (final IComponentNode child : getModel().getChildren(parent)) {
            if (validFilteredChild(parent, child)) {
                childrenList.add(child);
            }
        }
        Collections.sort(childrenList);
    }

    @Override
    public void fireNodeInsertedEvent(IComponentNode parent, final IComponentNode node, final Object source) {
        // Replaced by the node with the same ID in this view. A null result means the parent is
        // not shown here, and the event is dropped.
        parent = getVisibleNode(parent.getID());
        if (parent != null) {
            // The cache is patched first. The event is then fired only when containsChild reports
            // the node under this parent and createTreeModelEvent returns an event.
            addCachedChildren(parent, node);
            if (containsChild(parent, node)) {
                final TreeModelEvent e = createTreeModelEvent(parent, node, source);
                if (e != null) {
                    fireNodesInserted(parent, node, e);
                }
            }
        }
    }

    @Override
    public void fireNodeUpdatedEvent(IComponentNode parent, final IComponentNode node, final Object source) {
        parent = getVisibleNode(parent.getID());
        if (parent != null) {
            // Update and structure events only re-sort the cached list, because a change may move
            // the node in the order. Membership is not re-evaluated here.
            X_updateCachedChildren(parent);
            if (containsChild(parent, node)) {
                final TreeModelEvent e = createTreeModelEvent(parent, node, source);
                if (e != null) {
                    fireNodesUpdated(parent, node, e);
                }
            }
        }
    }

    @Override
    public void fireNodeStructureChangedEvent(IComponentNode parent, final IComponentNode node, final Object source) {
        parent = getVisibleNode(parent.getID());
        if (parent != null) {
            X_updateCachedChildren(parent);
            if (containsChild(parent, node)) {
                final TreeModelEvent e = createTreeModelEvent(parent, node, source, true);
                if (e != null) {
                    fireNodeStructureChanged(parent, node, e);
                }
            }
        }
    }

    @Override
    public void fireNodeRemovedEvent(IComponentNode parent, final IComponentNode node, final Object source) {
        parent = getVisibleNode(parent.getID());
        // The event is created and fired while the child is still cached, and only afterwards is
        // the child removed from the cache.
        if (parent != null && containsChild(parent, node)) {
            final TreeModelEvent e = createTreeModelEvent(parent, node, source);
            if (e != null) {
                fireNodesRemoved(parent, node, e);
            }
            removeCachedChildren(parent, node);
        }
    }

    /**
     * Does nothing for a parent that has not been listed yet.
     */
    private void X_updateCachedChildren(final IComponentNode parent) {
        if (m_cachedChildren.containsKey(parent)) {
            Collections.sort(m_cachedChildren.get(parent));
        }
    }

    /**
     * Only parents that are already listed get patched; an unlisted parent is filtered on its next
     * getChildren call. A child that is already present is ignored, and the list is re-sorted
     * after each add.
     */
    protected void addCachedChildren(final IComponentNode parent, final IComponentNode child) {
        if (m_cachedChildren.containsKey(parent) && validFilteredChild(parent, child)) {
            final List<IComponentNode> children = m_cachedChildren.get(parent);
            if (!children.contains(child)) {
                children.add(child);
                Collections.sort(children);
            }
        }
    }
    
    /**
     * True once the node's children have been listed through getChildren and the entry has not
     * since emptied. Subclasses use it to tell how far the view has been built.
     */
    protected boolean isCached(IComponentNode parent){
    	return m_cachedChildren.containsKey(parent);
    }

    /**
     * If P has [C] and C has [D], P's entry is dropped once C leaves it. The recursive call for
     * (C, D) then empties C's list and drops C's key. The loop runs over a copy because those
     * recursive calls shrink cs.
     */
    protected void removeCachedChildren(final IComponentNode parent, final IComponentNode child) {
        if (m_cachedChildren.containsKey(parent)) {
            final List<IComponentNode> children = m_cachedChildren.get(parent);
            children.remove(child);
            if (children.isEmpty()) {
                m_cachedChildren.remove(parent);
            }
        }
        if (m_cachedChildren.containsKey(child)) {
            final List<IComponentNode> cs = m_cachedChildren.get(child);
            for (final IComponentNode c : new ArrayList<IComponentNode>(cs)) {
                removeCachedChildren(child, c);
            }
        }
    }
}

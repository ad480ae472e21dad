/*
 * Adapts a tree of ScenarioTreeNode objects to a two-column tree table, where column 0 holds the
 * node itself and column 1 holds its continue-on-fail flag. Insert, remove and swap change the
 * nodes directly and then fire the matching tree event with a root-first path built by X_getPath.
 * Views stay in step only when edits go through these methods and not through the nodes
 * themselves. A map from Scenario to node speeds up getNode; the depth-first search fills it and
 * remove() prunes it.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.compilation.suites.SuiteCompilationUtils;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ScenarioTreeModel extends AbstractTreeTableModel {
    /**
     * Filled by X_getNodeForScenario with every Scenario node it passes, not only the one it is
     * looking for. remove() drops the entry keyed by the removed node's own user object.
     */
    private final Map<Scenario, DefaultMutableTreeNode> m_scenarioCache = new HashMap<Scenario, DefaultMutableTreeNode>();
    private final Project m_project;

    public ScenarioTreeModel(Project project, ScenarioTreeNode root) {
        super(root);
        m_project = project;
    }

    /**
     * Answers from the cache when it can. On a miss it searches the whole tree from the root,
     * caching scenarios along the way, and returns null if the scenario is not found.
     */
    public DefaultMutableTreeNode getNode(Scenario scenario) {
        if (m_scenarioCache.containsKey(scenario)) {
            return m_scenarioCache.get(scenario);
        }
        return X_getNodeForScenario((DefaultMutableTreeNode) getRoot(), scenario);
    }

    /**
     * Swaps only siblings: a null partner or different parents leave the tree unchanged, with no
     * event fired. Because two children move, a structure-changed event on the parent path makes
     * views rebuild that subtree.
     */
    public void swap(ScenarioTreeNode base, ScenarioTreeNode toSwapWith) {
        if (toSwapWith != null) {
            if (base.getParent() == toSwapWith.getParent()) {
                ScenarioTreeNode parent = (ScenarioTreeNode) base.getParent();
                parent.swap(base, toSwapWith);

                fireTreeStructureChanged(this, X_getPath(base.getParent()), null, null);
            }
        }
    }

    /**
     * Refreshes a ResourceReference payload before inserting it, and runs
     * SuiteCompilationUtils.ensureCorrectParallelUsage on the parent before the node is added.
     * location must be a valid child index for parent.insert. Returns the new node's path.
     */
    public TreePath insert(ScenarioTreeNode parent, ScenarioTreeNode node, int location) {
        Object userObject = node.getUserObject();
        if (userObject instanceof ResourceReference) {
            ((ResourceReference)userObject).refresh(m_project.getApplicationModel());
        }

        SuiteCompilationUtils.ensureCorrectParallelUsage(parent, m_project.getApplicationModel());

        parent.insert(node, location);

        // The event carries the parent path plus the single index and child from the insert just
        // made.
        fireTreeNodesInserted(this, X_getPath(parent), new int[] {location}, new Object[] {node});
        return new TreePath(X_getPath(node));
    }

    public void update(TreeNode node) {
        fireTreeNodesChanged(this, X_getPath(node), null, null);
    }

    /**
     * node must have a parent, since its parent is dereferenced. The parent path and child index
     * are read before detaching, because after removeFromParent both are lost.
     */
    public TreePath remove(ScenarioTreeNode node) {
        m_scenarioCache.remove(node.getUserObject());
        Object[] path = X_getPath(node.getParent());
        int[] index = new int[] {node.getParent().getIndex(node)};
        Object[] objects = new Object[] {node};

        // Chooses what to select next: the next sibling, else the previous sibling, else the
        // parent. Removing the last of three children therefore returns the path to the second.
        TreeNode selectionNode = node.getNextSibling();
        if (selectionNode == null) {
            selectionNode = node.getPreviousSibling();
        }
        if (selectionNode == null) {
            selectionNode = node.getParent();
        }

        node.removeFromParent();

        fireTreeNodesRemoved(this, path, index, objects);

        // selectionNode is still attached, so its path is valid after the removal.
        return new TreePath(X_getPath(selectionNode));
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case 0:
            return GHMessages.ScenarioTreeModel_resource;
        case 1:
            return GHMessages.ScenarioTreeModel_continueOnFail;
        }

        // Any column other than 0 or 1 is rejected with a localized message.
        throw new IllegalArgumentException(MessageFormat.format(GHMessages.ScenarioTreeModel_invalid1, Integer.valueOf(column)));
    }

    @Override
    public Object getValueAt(Object node, int column) {
        switch (column) {
        case 0:
            // Column 0 hands back the node itself rather than a derived value.
            return node;

        case 1:
            return ((ScenarioTreeNode) node).getContinueOnFail();
        }

        throw new IllegalArgumentException(MessageFormat.format(GHMessages.ScenarioTreeModel_invalid2, Integer.valueOf(column)));
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((ScenarioTreeNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((ScenarioTreeNode) parent).getChildCount();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
        case 0:
            // TreeTableModel.class marks column 0 as the tree column; column 1 is a Boolean cell.
            return TreeTableModel.class;
        case 1:
            return Boolean.class;
        }

        throw new IllegalArgumentException(MessageFormat.format(GHMessages.ScenarioTreeModel_invalid3, Integer.valueOf(column)));
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        switch (column) {
        case 0:
            return true;

        case 1:
            // The root has no parent, so its continue-on-fail cell is read-only; every other
            // node's cell is editable.
            if (((ScenarioTreeNode)node).getParent() != null) {
                return true;
            }
            return false;
        }

        throw new IllegalArgumentException(MessageFormat.format(GHMessages.ScenarioTreeModel_invalid4, Integer.valueOf(column)));
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
        switch (column) {
        case 0:
            ((ScenarioTreeNode)node).setUserObject(value);
            break;

        // Column 1 expects a Boolean, as getColumnClass declares.
        case 1:
            ((ScenarioTreeNode)node).setContinueOnFail(((Boolean) value).booleanValue());
            break;

        default:
            throw new IllegalArgumentException(MessageFormat.format(GHMessages.ScenarioTreeModel_invalid5, Integer.valueOf(column)));
        }

        // Reached only for columns 0 and 1, because the default case throws first.
        fireTreeNodesChanged(this, X_getPath((ScenarioTreeNode) node), null, null);
    }
    
    @Override
    public ScenarioTreeNode getRoot() {
        return (ScenarioTreeNode) super.getRoot();
    }
    
    private Object[] X_getPath(TreeNode node) {
        return X_addPath(new ArrayList<TreeNode>(), node).toArray();
    }
    
    /**
     * Recurses to the parent before adding the node, so the list comes out root first. For root R,
     * child A and grandchild B, passing B yields [R, A, B]. A null node adds nothing, so a null
     * input gives an empty path.
     */
    private List<TreeNode> X_addPath(List<TreeNode> pathElements, TreeNode node) {
        if (node != null) {
            X_addPath(pathElements, node.getParent());
            pathElements.add(node);
        }
        
        return pathElements;
    }
    
    /**
     * Depth-first, pre-order search that matches by identity (==). It caches each Scenario node it
     * sees before it stops, and returns the first match or null.
     */
    private DefaultMutableTreeNode X_getNodeForScenario(DefaultMutableTreeNode root, Scenario scenario) {
        Object o = root.getUserObject();
        if (o instanceof Scenario) {
            Scenario s = (Scenario) o;
            m_scenarioCache.put(s, root);
            
            if (s == scenario) {
                return root;
            }
        }
        
        if (root.getChildCount() > 0) {
            // The raw cast lets the children be read as DefaultMutableTreeNode.
            Enumeration<DefaultMutableTreeNode> children = (Enumeration) root.children();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode child = children.nextElement();
                DefaultMutableTreeNode scenarioNode = X_getNodeForScenario(child, scenario);
                if (scenarioNode != null) {
                    return scenarioNode;
                }
            }
        }
        
        return null;
    }
}

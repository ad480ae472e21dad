/*
 * Keeps a tree view's expanded, selected and scroll paths and copies them to and from a config
 * child named "state". restoreState turns comma-separated node IDs back into TreePaths by looking
 * each ID up among the model's visible nodes, and saveState writes the paths out again as
 * "expanded" and "selected" entries plus a "scrollpath" value. A tree component can hand over or
 * read the paths through the getters and setters between those two calls. Each field stays null
 * until it is set or a restore resolves at least one path for it.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.ComponentTreeModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

public class StateProperties {
    private static final String STATE_CONFIG = "state";
    private static final String EXPANDED_PATH_CONTAINER_CONFIG = "expanded";
    private static final String SELECTED_PATH_CONTAINER_CONFIG = "selected";
    private static final String SCROLL_PATH = "scrollpath";
    private static final String PATH_CONFIG = "path";

    private TreePath[] m_expandedPaths;
    private TreePath[] m_selectionPaths;
    private TreePath m_scrollPath;

    public void restoreState(Config config, ComponentTreeModel componentTreeModel) {
        Config stateConfig = config.getChild(STATE_CONFIG);
        // With no saved state section the method returns early, and every field keeps its current
        // value.
        if (stateConfig == null) {
            return;
        }

        Iterator<Config> it1 = stateConfig.getChildrenCalled(EXPANDED_PATH_CONTAINER_CONFIG).iterator();
        List<TreePath> expandedPaths = new ArrayList<TreePath>();
        while (it1.hasNext()) {
            String serialisedPath = it1.next().getString(PATH_CONFIG);
            TreePath path = X_deserialsePath(serialisedPath, componentTreeModel);
            if (path != null) {
                expandedPaths.add(path);
            }
        }
        // An empty result leaves the field untouched, so an earlier array stays in place rather
        // than being cleared.
        if (expandedPaths.size() != 0) {
            m_expandedPaths = expandedPaths.toArray(new TreePath[0]);
        }

        Iterator<Config> it2 = stateConfig.getChildrenCalled(SELECTED_PATH_CONTAINER_CONFIG).iterator();
        List<TreePath> selectedPaths = new ArrayList<TreePath>();
        while (it2.hasNext()) {
            String serialisedPath = it2.next().getString(PATH_CONFIG);
            TreePath path = X_deserialsePath(serialisedPath, componentTreeModel);
            if (path != null) {
                selectedPaths.add(path);
            }
        }
        if (selectedPaths.size() != 0) {
            m_selectionPaths = selectedPaths.toArray(new TreePath[0]);
        }

        String scrollPath = stateConfig.getString(SCROLL_PATH);
        if (scrollPath != null) {
            // This can still store null when none of the saved IDs match a visible node.
            m_scrollPath = X_deserialsePath(scrollPath, componentTreeModel);
        }
    }

    public void saveState(Config config) {
        // The new section is filled first and only attached to the parent config at the end of the
        // method.
        Config stateConfig = config.createNew(STATE_CONFIG);
        if (m_expandedPaths != null) {
            for (TreePath expandedPath : m_expandedPaths) {
                Config expandedPathConfig = stateConfig.createNew(EXPANDED_PATH_CONTAINER_CONFIG);
                expandedPathConfig.set(PATH_CONFIG, X_serialisePath(expandedPath));
                stateConfig.addChild(expandedPathConfig);
            }
        }

        if (m_selectionPaths != null) {
            for (TreePath selectionPath : m_selectionPaths) {
                Config selectionPathConfig = stateConfig.createNew(SELECTED_PATH_CONTAINER_CONFIG);
                selectionPathConfig.set(PATH_CONFIG, X_serialisePath(selectionPath));
                stateConfig.addChild(selectionPathConfig);
            }
        }

        if (m_scrollPath != null) {
            stateConfig.set(SCROLL_PATH, X_serialisePath(m_scrollPath));
        }

        config.addChild(stateConfig);
    }

    public TreePath[] getExpandedTreePaths() {
        return m_expandedPaths;
    }

    public void setExpandedPaths(TreePath[] expandedPaths) {
        m_expandedPaths = expandedPaths;
    }

    public TreePath[] getSelectedPaths() {
        return m_selectionPaths;
    }

    public void setSelectionPaths(TreePath[] selectionPaths) {
        m_selectionPaths = selectionPaths;
    }

    public TreePath getScrollPath() {
        return m_scrollPath;
    }

    public void setScrollPath(TreePath scrollPath) {
        m_scrollPath = scrollPath;
    }

    /**
     * IDs that match no visible node are dropped and the rest are kept in order. For example,
     * "root,a,b" with "a" hidden gives the shorter path [root, b]. If no ID matches, the result is
     * null, and the callers check for that.
     */
    private TreePath X_deserialsePath(String path, ComponentTreeModel componentTreeModel) {
        List<IComponentNode> componentNodes = new ArrayList<IComponentNode>();
        // Splitting uses a plain comma, so an ID that itself contains a comma would not survive a
        // save followed by a restore.
        String[] ids = path.split(",");
        for (String id : ids) {
            IComponentNode node = componentTreeModel.getVisibleNode(id);
            if (node != null) {
                componentNodes.add(node);
            }
        }

        if (componentNodes.size() != 0) {
            return new TreePath(componentNodes.toArray());
        } else {
            return null;
        }
    }

    private String X_serialisePath(TreePath treePath) {
        StringBuffer b = new StringBuffer();

        X_serialisePath(treePath, b);

        return b.toString();
    }

    /**
     * Walks from the leaf up to the root, inserting each ID at the front so the string reads root
     * first. For example, root→a→b gives "b", then "a,b", then "root,a,b".
     */
    private void X_serialisePath(TreePath treePath, StringBuffer b) {
        // Every path component must be an IComponentNode, otherwise the cast throws a
        // ClassCastException.
        String id = ((IComponentNode) treePath.getLastPathComponent()).getID();

        // The separator goes in only once something is already in the buffer, so the string has no
        // leading or trailing comma.
        if (b.length() != 0) {
            b.insert(0, ',');
        }

        b.insert(0, id);

        if (treePath.getParentPath() != null) {
            X_serialisePath(treePath.getParentPath(), b);
        }

    }

}

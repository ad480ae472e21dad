/*
 * Exports the tree's selected tests and suites to quality management. When triggered, it drops any
 * selected path that lies under another selected path, takes each remaining path's last node,
 * expands folders and composites into their children until only test or test-suite items remain,
 * and opens a QMExportDialog over the window's frame with those node IDs.
 */
package com.talnoro.ghTester.qualitymanagement.swing;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.tree.TreePath;

/**
 * Action that exports the selected tests and test suites to quality management.
 *
 */
public class QualityManagementAction extends AbstractAction {
    private final IWorkbenchWindow window;
    private final Project project;
    private final ComponentTree tree;

    public QualityManagementAction(IWorkbenchWindow window, GHTesterWorkspace workspace, ComponentTree tree) {
        putValue(Action.NAME, GHMessages.QualityManagementAction_export);
        putValue(Action.SHORT_DESCRIPTION, GHMessages.QualityManagementAction_exportToConfigure);
        this.window = window;
        // The project is read from the workspace once here, so the action keeps using this project
        // for its whole lifetime.
        this.project = workspace.getProject();
        this.tree = tree;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        TreePath[] paths = tree.getSelectionModel().getSelectionPaths();

        // build the list of unique paths.
        Queue<TreePath> uniquePaths = new LinkedList<TreePath>(Arrays.asList(paths));
        List<TreePath> finalPaths = new LinkedList<TreePath>();

        // Each selected path is compared with those already kept. For example, with /a then /a/b
        // selected, /a/b is skipped as lying under /a; with /a/b then /a, /a/b is removed and /a
        // kept.
        while(!uniquePaths.isEmpty()) {
            TreePath path = uniquePaths.remove();

            Iterator<TreePath> iter = finalPaths.iterator();

            boolean add = true;

            while(iter.hasNext()) {
                TreePath p = iter.next();

                // path is already added or a subpath of an already added path
                if(p.isDescendant(path)) {
                    add = false;
                    break;
                }

                // path is a parent of an added path, remove the added one
                if(path.isDescendant(p)) {
                    iter.remove();
                }
            }

            if(add) {
                finalPaths.add(path);
            }
        }


        List<IComponentNode> nodes = new LinkedList<IComponentNode>();

        for(TreePath path : finalPaths) {
            nodes.add((IComponentNode)path.getLastPathComponent());
        }

        // expand folders and composites into their children, keeping only tests and suites
        for(int i=0; i < nodes.size(); i++) {
            // The loop runs by index because the list changes while it runs: remove(i--) lets the
            // same index be read again after the increment, and appended children are reached
            // later in this same loop, so nested folders are expanded level by level.
            IComponentNode node = nodes.get(i);

            switch(node.getComponentNodeType()) {
                case SimpleItem:
                    if(!"test_resource".equals(node.getType()) && !"test_suite_resource".equals(node.getType())) {
                        nodes.remove(i--);
                    }
                    break;
                case CompositeItem:
                case SimpleFolder:
                case VirtualFolder:
                    nodes.remove(i--);
                    nodes.addAll(node.getChildren());
                    break;
                // Any other node type is dropped without being expanded.
                default:
                    nodes.remove(i--);
                    break;
            }
        }

        // allocate the final array.
        String[] ids = new String[nodes.size()];

        // IDs follow the order of the final list, which holds the kept selected items first and
        // then the items found by expanding folders and composites.
        for(int i=0; i<ids.length; i++) {
            ids[i] = nodes.get(i).getID();
        }

        new QMExportDialog(window.getFrame(), project, ids).setVisible(true);
    }
}

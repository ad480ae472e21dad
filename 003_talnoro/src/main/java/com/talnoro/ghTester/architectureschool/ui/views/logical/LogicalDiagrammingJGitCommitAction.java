/*
 * Runs a commit for the selected logical-view items on a separate thread. Like checkout, it
 * expands the selection with all descendants and decides whether to act globally. A non-global
 * selection is translated into a set of resource strings, and the set and flag go to the commit
 * results dialog.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.scm.JGitCommitCommandsResultsDialog;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.utils.scm.JGitCommandUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogicalDiagrammingJGitCommitAction extends LogicalJGitActionListener {

    public LogicalDiagrammingJGitCommitAction(GHTesterWorkspace workspace, View logicalViewPart) {
        super(workspace, logicalViewPart);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // Null means there is no selection to act on and nothing happens; an empty list
            // continues and is treated as a global commit.
            final List<IApplicationItem> nodes = this.logicalViewPart.getSelectedApplicationItems();
            if (nodes == null) {
                return;
            }
            // START A BG JOB-WRAPPER
            Runnable task = () -> {
                try {
                    List<IApplicationItem> allTheApplicationItems = collectAllApplicationItem(nodes);
                    // For example, selecting a logical root sets globalAction to true, which skips
                    // translation and leaves gitResources empty.
                    boolean globalAction = nodes.isEmpty() ? true : isGlobalAction(allTheApplicationItems);
                    List<EditableResource> allTheResources = editableFrom(allTheApplicationItems);
                    Set<String> gitResources = new HashSet<>();
                    Component parent = LogicalDiagrammingJGitCommitAction.this.logicalViewPart.getViewSite().getPage()
                            .getWorkbenchWindow().getFrame();
                    // Translation runs only for a non-global selection; it works on the editable
                    // resources, with duplicates and items that have no editable resource already
                    // dropped by editableFrom.
                    if (!globalAction) {
                        gitResources = executeTranslateSelectionWithDependenciesFromEditableJob(parent,
                                LogicalDiagrammingJGitCommitAction.this.workspace.getProject(), allTheResources);
                    }
                    JGitCommitCommandsResultsDialog.showDialog(parent,
                            LogicalDiagrammingJGitCommitAction.this.workspace.getProject(), gitResources, globalAction);
                } catch (Exception ex) {
                    // Errors in the worker are logged here, not shown to the user, and getClass()
                    // resolves to this action's class.
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getMessage(), ex);
                }
            };
            // ASYNC
            new Thread(task).start();
        } catch (Exception ex) {
            // The outer handler logs under JGitCommandUtil's logger name and covers only the work
            // done before the thread starts.
            Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
        }
    }
}

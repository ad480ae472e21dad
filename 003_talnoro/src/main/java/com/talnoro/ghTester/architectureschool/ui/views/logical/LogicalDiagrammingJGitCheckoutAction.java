/*
 * Runs a checkout for the selected logical-view items, off the calling thread. The selection is
 * expanded with all descendants. It is either run globally or translated into a set of resource
 * strings through the shared base-class helpers, and the result goes to the checkout results
 * dialog.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.scm.JGitCheckoutCommandsResultsDialog;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.utils.scm.JGitCommandUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogicalDiagrammingJGitCheckoutAction extends LogicalJGitActionListener {

    public LogicalDiagrammingJGitCheckoutAction(GHTesterWorkspace workspace, View logicalViewPart) {
        super(workspace, logicalViewPart);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {

            // The selection is read on the calling thread, before the worker starts; null stops
            // the action without a dialog, while an empty list goes on and is treated as global.
            final List<IApplicationItem> nodes = this.logicalViewPart.getSelectedApplicationItems();
            if (nodes == null) {
                return;
            }
            // START A BG JOB-WRAPPER
            Runnable task = () -> {
                try {
                    List<IApplicationItem> allTheApplicationItems = collectAllApplicationItem(nodes);
                    // An empty selection, or one containing a physical or logical root, makes the
                    // action global; gitResources then stays an empty set and the dialog gets only
                    // the global flag.
                    boolean globalAction = nodes.isEmpty() ? true : isGlobalAction(allTheApplicationItems);
                    List<EditableResource> allTheResources = editableFrom(allTheApplicationItems);
                    Set<String> gitResources = new HashSet<>();
                    Component parent = LogicalDiagrammingJGitCheckoutAction.this.logicalViewPart.getViewSite().getPage()
                            .getWorkbenchWindow().getFrame();
                    // Only a non-global action runs the translation job that turns the editable
                    // resources and their dependencies into git resource strings.
                    if (!globalAction) {
                        gitResources = executeTranslateSelectionWithDependenciesFromEditableJob(parent,
                                LogicalDiagrammingJGitCheckoutAction.this.workspace.getProject(), allTheResources);
                    }
                    JGitCheckoutCommandsResultsDialog.showDialog(parent,
                            LogicalDiagrammingJGitCheckoutAction.this.workspace.getProject(), gitResources,
                            globalAction);
                } catch (Exception ex) {
                    // Inside the lambda, getClass() is that of this action, so failures in the
                    // worker are logged under the action's class name.
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getMessage(), ex);
                }
            };
            // ASYNC
            new Thread(task).start();
        } catch (Exception ex) {
            // This catch only covers reading the selection and starting the thread, and it logs
            // under JGitCommandUtil's logger name.
            Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
        }
    }
}

/*
 * Commit action for the component tree. It mirrors the checkout action: when enabled and the
 * remote is accessible, it reads the selection and decides whether the commit is global. A new
 * thread then translates the selected nodes into git resource paths for non-global requests and
 * opens the commit results dialog. Here the global decision is made on the calling thread before
 * the thread starts. The translation receives true instead of false.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitCommandUtil;
import com.talnoro.ghTester.utils.scm.JGitRemoteAccessible;
import com.talnoro.ghTester.utils.scm.JGitUtil;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Menu action for committing a specifc Artifact in the GIT repository
 */
public final class JGitCommitCommandsAction extends JGitActionWithMultipleSelection {

    /**
     * Identifier given to setId, which the action framework uses to tell actions apart.
     */
    private final static String ID = "com_talnoro_ghTester_component_ui_actions_JGITCommitAction_id";
    private final Component     parent;

    /**
     * Create the action to commit the selected Components.
     *
     * @param frame
     * @param project
     * @param selectionProvider
     */
    public JGitCommitCommandsAction(final Component frame, final Project project, final ISelectionProvider selectionProvider) {
        super(selectionProvider, project);
        setText(GHMessages.JGitCommitCommandAction_Name);
        setToolTipText(GHMessages.JGitCommitCommandAction_ToolTip);

        parent = frame;
        setId(ID);
        setStyle(AS_PUSH_BUTTON);
        setEnabled(true);
        setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.JGIT_COMMIT)
                .getImage()));

        this.selectionProvider.addSelectionChangedListener(new CommitSelectionListener());
    }

    @Override
    public void run() {
        // A null event marks the request as global, so run() always commits across the whole
        // project.
        this.runWithEvent(null);
    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        if (isEnabled()) {
            final Map<IComponentNode, Collection<IComponentNode>> selection = getSelection();
            final Set<IComponentNode> set = selection.keySet();
            // The selection and the global flag are computed before the thread starts. For
            // example, a selection containing a root node yields globalAction true and skips
            // translation.
            final boolean globalAction = JGitCommandUtil.containsPhysicalOrLogicalRoot(set) || (event == null);
            final Runnable task = () -> {
                try {
                    Set<String> gitResources = new HashSet<>();
                    if (!globalAction) {
                        // True is passed here, while the checkout action passes false for the same
                        // call.
                        gitResources = executeTranslateSelectionWithDependenciesJob(parent, project, selection.keySet(), true);
                    }
                    JGitCommitCommandsResultsDialog.showDialog(parent, project, gitResources, globalAction);
                } catch (final Exception e) {
                    // Failures are logged under the JGitUtil logger name, not this class's name,
                    // and are not shown to the user.
                    Logger.getLogger(JGitUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
                }
            };

            // The dialog and its jobs run on a new thread, not the caller's.
            new Thread(task).start();
        }
    }

    private class CommitSelectionListener implements ISelectionChangedListener {

        @Override
        public void selectionChanged(final SelectionChangedEvent event) {
            // Each selection change recomputes the enabled state through the superclass.
            buildEnableState();
        }
    }

    @Override
    public boolean isEnabled() {
        // Both conditions are checked on every call, so a stale enabled button does nothing if the
        // remote is unreachable.
        if (super.isEnabled() && JGitRemoteAccessible.isRemoteAccessible()) {
            return true;
        }
        return false;
    }
}

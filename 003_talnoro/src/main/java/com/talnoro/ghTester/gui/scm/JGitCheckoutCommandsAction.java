/*
 * Checkout (revert) action for the component tree. When it runs and is enabled, it reads the
 * current selection and starts a new thread. That thread either treats the request as global or
 * turns the selected nodes into git resource paths. It then opens the checkout results dialog with
 * those paths. A listener on the selection provider recomputes the enabled state on every
 * selection change, and isEnabled also requires the remote to be accessible.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitCommandUtil;
import com.talnoro.ghTester.utils.scm.JGitRemoteAccessible;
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

public final class JGitCheckoutCommandsAction extends JGitActionWithMultipleSelection {

    private final static String ID = "com_talnoro_ghTester_component_ui_actions_JGITCheckoutAction_id";
    private final Component     parent;

    public JGitCheckoutCommandsAction(final Component frame, final Project project, final ISelectionProvider selectionProvider) {
        super(selectionProvider, project);
        setText(GHMessages.JGitCheckoutCommandAction_Name);
        setToolTipText(GHMessages.JGitCheckoutCommandAction_ToolTip);

        parent = frame;
        setId(ID);
        setStyle(AS_PUSH_BUTTON);
        setEnabled(true);

        setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.JGIT_CHECKOUT).getImage()));

        this.selectionProvider.addSelectionChangedListener(new CheckoutSelectionListener());
    }

    @Override
    public void run() {
        // Passing a null event makes runWithEvent treat the call as global, so a plain run()
        // always targets the whole project rather than the selection.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        if (isEnabled()) {
            final Map<IComponentNode, Collection<IComponentNode>> selection = getSelection();
            final Runnable task = () -> {
                try {
                    // The action is global when any selected key is a physical or logical root, or
                    // when there is no event. For example, run() gives null here, so globalAction
                    // is true even for a single selected leaf.
                    final boolean globalAction = JGitCommandUtil.containsPhysicalOrLogicalRoot(selection.keySet()) || (event == null);
                    Set<String> gitResources = new HashSet<>();
                    if (!globalAction) {
                        // The selection is only translated for non-global requests; otherwise
                        // gitResources stays an empty set. The false flag differs from the commit
                        // action, which passes true.
                        gitResources = executeTranslateSelectionWithDependenciesJob(parent, project, selection.keySet(), false);
                    }
                    JGitCheckoutCommandsResultsDialog.showDialog(parent, project, gitResources, globalAction);
                } catch (final Exception e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getMessage(), e);
                }
            };

            // The dialog and its jobs run on a fresh thread, and any exception is only logged at
            // WARNING, so nothing is reported back to the caller.
            new Thread(task).start();
        }
    }

    private class CheckoutSelectionListener implements ISelectionChangedListener {

        @Override
        public void selectionChanged(final SelectionChangedEvent event) {
            // Each selection change re-evaluates the enabled state through the superclass.
            buildEnableState();
        }
    }

    @Override
    public boolean isEnabled() {
        // Both conditions are re-checked on every call, so runWithEvent does nothing if the remote
        // has become unreachable since the button was drawn.
        if (super.isEnabled() && JGitRemoteAccessible.isRemoteAccessible()) {
            return true;
        }
        return false;
    }
}

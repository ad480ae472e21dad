/*
 * Toolbar action that runs the view's selected trigger through TriggerUtils, with the workspace's
 * project and run history.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerUtils;

import java.awt.event.ActionEvent;

/**
 * Runs the selected trigger, as the trigger menu does; enabled only while a trigger is selected.
 */
public class RunSelectedTriggerAction extends AbstractSelectedTriggerAction {

    private final IWorkbenchWindow m_window;

    public RunSelectedTriggerAction(IViewSite site, GHTesterWorkspace testerWorkspace, IWorkbenchWindow window) {
        super(site, testerWorkspace);
        m_window = window;

        // Starts disabled, so nothing can run before a selection arrives.
        setEnabled(false);
        setId("com.talnoro.ghTester.triggers.runSelectedTriggerAction"); //$NON-NLS-1$
        setText(GHMessages.RunSelectedTriggerAction_run);
        setImageDescriptor(ImageDescriptor.createFromURL("com/talnoro/ghTester/images/run.png")); //$NON-NLS-1$
        setToolTipText(GHMessages.RunSelectedTriggerAction_runSelectedTrigger);
        setDescription(GHMessages.RunSelectedTriggerAction_runSelectedTrigger);
        setStyle(AS_PUSH_BUTTON);
        setGuideAccessibleName("runtrigger"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        // Both entry points share runWithEvent; the event itself is not used.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent e) {
        // The ID is read at run time, so the trigger that runs is the one selected at that moment,
        // not at construction.
        TriggerUtils.executeTrigger(getTriggerResourceID(), getTesterWorkspace().getProject(), getTesterWorkspace().getRunHistory(), m_window);
    }
}

/*
 * Keeps the console panel and its toolbar and run actions in step with the workspace job model.
 * The constructor builds the actions and then registers for job events. Jobs being added, removed
 * or selected all lead to X_setJob, which moves the panel's status listener from the old job to
 * the new one, loads console data or disposes the panel, and switches every action on or off
 * together. m_job holds the job on display. The line-wrap toggle is restored from workspace
 * preferences at start and written back by dipose.
 */
package com.talnoro.ghTester.console.ui;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.console.model.ConsoleCache;
import com.talnoro.ghTester.console.model.TestConsole;
import com.talnoro.ghTester.console.ui.actions.ClearConsoleAction;
import com.talnoro.ghTester.console.ui.actions.ConsolePanelRunnableIdProvider;
import com.talnoro.ghTester.console.ui.actions.CopyConsoleOutputAction;
import com.talnoro.ghTester.console.ui.actions.SelectAllConsoleOutputAction;
import com.talnoro.ghTester.console.ui.actions.ToggleConsoleScrollAction;
import com.talnoro.ghTester.console.ui.actions.ToggleConsoleWrapAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobUiModelListener;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.ui.actions.RunButtonAction;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.Iterables;

import java.util.Collection;

import javax.swing.SwingUtilities;

public class ConsoleViewController implements JobUiModelListener {
    /**
     * The eight action fields are created once in X_initialiseButtons; X_setJob dereferences all
     * of them.
     */
    private ToggleConsoleWrapAction m_wrapAction;
    private ToggleConsoleScrollAction m_scrollAction;
    private SelectAllConsoleOutputAction m_selectAction;
    private CopyConsoleOutputAction m_copyAction;
    private ClearConsoleAction m_clearAction;
    private IAction m_runAction;
    private IAction m_runEllipsisAction;
    private IAction m_rerunAction;

    private final GHTesterWorkspace m_workspace;
    private final ConsolePanel m_consolePanel;
    /**
     * Job currently shown in the panel, or null; changed only by X_setJob.
     */
    private ILaunch m_job;
    private final IWorkbenchPage m_page;

    public ConsoleViewController(GHTesterWorkspace workspace, IWorkbenchPage page, ConsolePanel consolePanel) {
        m_workspace = workspace;
        m_page = page;
        m_consolePanel = consolePanel;

        // Actions are built before registering as a listener, because every job event that reaches
        // X_setJob enables or disables them.
        X_initialiseButtons();

        m_workspace.getJobModel().addJobModelListener(this);
    }

    public IAction getLineWrapAction() {
        return m_wrapAction;
    }

    public IAction getScrollLockAction() {
        return m_scrollAction;
    }

    public IAction getSelectAllAction() {
        return m_selectAction;
    }

    public IAction getCopyAction() {
        return m_copyAction;
    }

    public IAction getClearAction() {
        return m_clearAction;
    }

    public IAction getRunAction() {
        return m_runAction;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.runtime.jobs.JobUiModelListener#jobsAdded(java.util.Collection)
     */
    @Override
    public void jobsAdded(Collection<ILaunch> jobs) {
    	// Only the first job of a batch is shown, as ordered by the collection's iterator: adding
    	// [a, b] shows a. An empty batch changes nothing.
    	if (jobs.size() > 0 ) {
			X_setJob( Iterables.getFirst( jobs ) );
		}
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.runtime.jobs.JobUiModelListener#jobsRemoved(java.util.Collection)
     */
    @Override
    public void jobsRemoved(Collection<ILaunch> jobs) {
        // Every removed job is detached from the panel and has its data disposed, including jobs
        // that were not on display.
        for (ILaunch job : jobs) {
            job.removeJobStatusListener( m_consolePanel);

            // Stop listening for job data events
            job.getData().dispose();
        }

        // The panel is cleared only when the displayed job is among those removed.
        if (jobs.contains(m_job)) {
            X_setJob(null);
        }
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.runtime.jobs.JobUiModelListener#jobSelectionChanged(com.talnoro.ghTester.runtime.jobs.ILaunch, com.talnoro.ghTester.runtime.jobs.ILaunch)
     */
    @Override
    public void jobSelectionChanged(final ILaunch newSelection, ILaunch oldSelection) {
        // X_setJob updates Swing components, so it runs on the event dispatch thread: directly
        // when already there, otherwise queued with invokeLater.
        if( SwingUtilities.isEventDispatchThread() ) {
            X_setJob(newSelection);
        } else {
            SwingUtilities.invokeLater( new Runnable() { @Override
                public void run() {
                    X_setJob( newSelection);
                }});
        }
    }

    private void X_setJob(ILaunch job) {
        // Re-selecting the same job, including null to null, does nothing, so the listener is not
        // added twice and the console is not reloaded.
        if( job == m_job) {
            return;
        }

        if (m_job != null) {
            // The old job is detached before switching so the panel hears status from only one
            // job.
            m_job.removeJobStatusListener( m_consolePanel);
        }

        m_job = job;

        boolean hasJob = m_job != null;
        if (hasJob) {
            // Console content is looked up per job in the cache for the workspace's project rather
            // than built here.
            TestConsole consoleData = ConsoleCache.getInstance(m_workspace.getProject()).getConsole(m_job);
            m_consolePanel.setState(consoleData,job.getData().getApplicationItem().getID());
            m_job.addJobStatusListener(m_consolePanel);
            
            // The panel is given the job's current phase at once, with null for the other
            // arguments, instead of waiting for the next status event.
            m_consolePanel.jobPhaseChanged(job, null, null, m_job.getPhase());
        } else {
            m_consolePanel.dispose();
        }

        // All eight actions share one flag: enabled exactly when a job is shown.
        m_runAction.setEnabled( hasJob );
        m_runEllipsisAction.setEnabled(hasJob);
        m_rerunAction.setEnabled(hasJob);

        m_clearAction.setEnabled( hasJob );
        m_copyAction.setEnabled( hasJob );
        m_selectAction.setEnabled( hasJob );
        m_scrollAction.setEnabled( hasJob );
        m_wrapAction.setEnabled( hasJob );
    }

   /**
    *  Initialise button state for the current console component.
    */
    private void X_initialiseButtons() {
        m_wrapAction = new ToggleConsoleWrapAction( m_consolePanel);
        m_scrollAction = new ToggleConsoleScrollAction( m_consolePanel);
        m_selectAction = new SelectAllConsoleOutputAction( m_consolePanel);
        m_copyAction = new CopyConsoleOutputAction( m_consolePanel);
        m_clearAction = new ClearConsoleAction( m_consolePanel);

        // One ID provider built on the panel is shared by all three run actions.
        ConsolePanelRunnableIdProvider strategy = new ConsolePanelRunnableIdProvider( m_consolePanel);

        m_runAction = new RunButtonAction( m_page, "com.talnoro.ghtester.console.run", strategy);
        m_runEllipsisAction = RunEllipsisAction.createRetarget(m_page, strategy);
        m_rerunAction = ReRunFailuresEllipseAction.createRetarget(m_page, strategy);

        // Stored under "ToggleConsoleWrapAction" + "selection", defaulting to "true".
        // Boolean.valueOf is true only for "true" in any case: "TRUE" gives checked, "yes" gives
        // unchecked.
        Boolean selected = Boolean.valueOf(WorkspacePreferences.getInstance().getPreference(
                "ToggleConsoleWrapAction" + "selection", Boolean.TRUE.toString()));
        m_wrapAction.setChecked(selected);
    }
    
    /**
     * Writes the wrap state back under the same key read in X_initialiseButtons;
     * ConsoleViewPart.dispose calls it.
     */
    public void dipose(){
        WorkspacePreferences.getInstance().setPreference("ToggleConsoleWrapAction" + "selection",
                Boolean.toString(m_wrapAction.isChecked()).toString());
    }

    public IAction getRunEllipsisAction() {
        return m_runEllipsisAction;
    }

    public IAction getReRunFailuresAction() {
        return m_rerunAction;
    }
}

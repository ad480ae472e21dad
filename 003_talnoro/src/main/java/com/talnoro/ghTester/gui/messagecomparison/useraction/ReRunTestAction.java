/*
 * Re-runs the test behind the compared message and, once the job completes, opens a fresh
 * comparison window and closes the current one. actionPerformed saves changes and starts the run
 * with a job status listener. When the job reaches STARTED, that listener subscribes a console
 * listener to the job's console, which remembers the ShowComparatorWindowAction offered by
 * matching events. On COMPLETED, work moves to the Swing event thread. There the remembered action
 * runs, the old frame closes, and the console listener is removed unless an error already removed
 * it.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.gui.messagecomparison.ShowComparatorWindowAction;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleListener;
import com.talnoro.lang.Provider;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * The <b>Re-run Test</b> action runs the test again and, once it completes,
 * replaces the current Message Compare window with a new one.
 */
class ReRunTestAction extends AbstractReRunAction {

    /**
     * Stays null until a matching console event offers a comparator action; in that case no new
     * window opens, though the current one still closes.
     */
    private Action m_showComparatorAction;
    private Console m_jobConsole;
    /**
     * True once an error event has unsubscribed the console listener, so completion does not
     * remove it again.
     */
    private boolean m_listenerRemoved;
    /**
     * One listener instance per action, so the object removed is the same one that was added.
     */
    private final ConsoleListener m_consoleListener = new JobConsoleListener();

    ReRunTestAction(Provider<Window> windowProvider,
        UserActionFactory userActionFactory,
        ComparatorDataSourceProvider<ActionDefinition> dataSourceProvider,
        FieldUpdateContext fieldUpdateContext,
        String actionName, Icon icon) {
        super(windowProvider, userActionFactory, dataSourceProvider, fieldUpdateContext, actionName, icon );

        // Enabled only when the action's containing test is not a stub definition, and this is
        // checked once, at construction.
        setEnabled( isTest(fieldUpdateContext));
    }

    private boolean isTest( final FieldUpdateContext fieldUpdateContext) {
        ActionDefinition action = ActionDefinition.fetchActionDefinition(fieldUpdateContext.getResourceId(),fieldUpdateContext.getActionResourceId(), getUserActionFactory().getWorkspace().getProject()).get();
        return !(action.getContainingTest() instanceof StubDefinition);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        saveChanges();
        // The job status listener built below is the only one passed in, and it drives the rest of
        // this class.
        runTest( getModifiersFactory(Collections.singletonList(X_getJobStatusListener())) );
    }

    JobStatusListener X_getJobStatusListener() {
        return new JobStatusListener() {
            @Override
            public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
                if (JobPhase.STARTED.equals(currentPhase)) {
                    // listen to the job's console output
                    m_jobConsole = job.getData().getConsole();
                    // The console is kept so the same listener can later be removed from it, on
                    // error or on completion.
                    m_jobConsole.addConsoleListener( m_consoleListener );
                }

                if (JobPhase.COMPLETED.equals(currentPhase)) {
                    // Opening and closing windows is Swing work, so completion handling is posted
                    // to the event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The new frame is opened before the old one is closed.
                            X_openNewComparisonFrame();
                            closeComparisonFrame();

                            if (!m_listenerRemoved) {
                                m_jobConsole.removeConsoleListener( m_consoleListener );
                            }
                        }
                    });
                }
            }
        };
    }

    private void X_openNewComparisonFrame() {
        if (m_showComparatorAction != null) {
            m_showComparatorAction.actionPerformed(null);
        }
    }

    /**
     * <b>Note:</b>
     * The job console listener only handles {@link TestActionConsoleEvent}s.
     */
    private class JobConsoleListener implements ConsoleListener {
        @Override
        public void outputChanged( ConsoleEvent event ) {
            // Only test action console events are handled, and all other kinds are ignored.
            if (!(event instanceof TestActionConsoleEvent)) {
                return;
            }
            TestActionConsoleEvent  tacEvent = (TestActionConsoleEvent) event;
            // An error takes precedence over id matching: its comparator action is kept whatever
            // its action id, and listening stops, so no later event can replace it.
            if (ConsoleCategory.ERROR == event.getCategory()) {
                // On error, keep the comparator action of the failing event and stop listening.
                m_showComparatorAction = X_getMessageComparatorAction(event);
                m_listenerRemoved = true;
                m_jobConsole.removeConsoleListener( m_consoleListener );
            }
            else if (tacEvent.getActionResourceId().equals(getUserActionFactory().getActionResourceId()) ) {
                m_showComparatorAction = X_getMessageComparatorAction(event);
            }
        }
    }

    private Action X_getMessageComparatorAction(ConsoleEvent event) {
        // Returns the first ShowComparatorWindowAction among the event's quick-fix actions, or
        // null when the array is null or holds none.
        Action[] actions = event.getSupportedQuickFixActions(getUserActionFactory().getWindow(), getUserActionFactory().getWorkspace() );

        if( actions == null ) return null;

        for( Action action : actions ) {
            if( action instanceof ShowComparatorWindowAction ) {
                return action;
            }
        }
        return null;
    }
}

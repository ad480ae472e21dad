/*
 * Builds the tasks-monitor view and wires it into the workbench. It looks up the workspace from
 * the page input, creates a TestTasksMonitor that supplies the panel content, toolbar, selection
 * and actions, and binds the workbench's global Run, Run-ellipsis, Rerun and Open handlers to that
 * monitor. The task table's column widths are written to and read from the Config under one key.
 * createPartControl has to run before clearDockableFrame, saveState or restoreState, because all
 * three use the m_monitor it creates.
 */
package com.talnoro.ghTester.gui.tasksmonitor;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.utils.genericGUI.TableColumnPersistor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Implements a view part for the Eclipse shell.
 */
public class TestTasksViewPart extends ViewPart {

    /** The ID for the view part. */
    public static final String  ID                      = "com.talnoro.ghtester.gui.tasksmonitor";

    /**
     * A key for use with the <CODE>Config</CODE> object to store the saved set
     * of column widths for the table showing the currently running tests.
     */
    private static final String TEST_TASK_COLUMN_WIDTHS = "testtaskcolumnwidths";

    /** A component for managing running tests. */
    private TestTasksMonitor    m_monitor;

    @Override
    public void createPartControl(final JPanel parent) {

        // The workspace comes from adapting the page input and stays null when the page has no
        // input.
        GHTesterWorkspace workspace = null;
        final IAdaptable object = getViewSite().getPage().getInput();
        if (object != null) {
            workspace = object.getAdapter(GHTesterWorkspace.class);
        }
        m_monitor = new TestTasksMonitor(workspace, getViewSite(), workspace.getJobModel());

        // Registering the monitor as selection provider lets the workbench see the rows selected
        // in the task table.
        getViewSite().setSelectionProvider(m_monitor);

        // Create the view control
        parent.setLayout(new BorderLayout());
        // The monitor fills the centre, with its own toolbar placed above it.
        parent.add(m_monitor, BorderLayout.CENTER);
        parent.add(m_monitor.getToolBar(), BorderLayout.NORTH);

        // Configure the workbench action handlers.
        final IActionBars bars = getViewSite().getActionBars();
        // While this view is active, the workbench Run, "run_ellipsis" and "rerun" commands go to
        // the monitor's own actions.
        bars.setGlobalActionHandler(ActionFactory.RUN.getId(), m_monitor.getRunAction());
        bars.setGlobalActionHandler("run_ellipsis", m_monitor.getRunEllipsisAction());
        bars.setGlobalActionHandler("rerun", m_monitor.getReRunFailuresAction());

        // The Open handler is given a TaskMonitorResourceSelection over the task table, so Open
        // works from the rows selected there.
        bars.setGlobalActionHandler(ActionFactory.OPEN.getId(), new OpenAction(getViewSite().getPage().getWorkbenchWindow(), new TaskMonitorResourceSelection(m_monitor.getJtTasks())));

        setDefaultFocusComponent(m_monitor.getJtTasks());
    }

    @Override
    public void clearDockableFrame() {
        m_monitor.clearTasks();
    }

    @Override
    public void saveState(final Config memento) {
        // Widths are saved only when the monitor has a table; TableColumnPersistor turns them into
        // one string stored under TEST_TASK_COLUMN_WIDTHS.
        final JTable jtTasks = m_monitor.getJtTasks();
        if (jtTasks != null) {
            final String colWidths = TableColumnPersistor.getColumnWidths(jtTasks);
            memento.set(TEST_TASK_COLUMN_WIDTHS, colWidths);
        }
    }

    @Override
    public void restoreState(final Config memento) {
        // The key is read with an empty-string default for a Config that has nothing saved, and
        // the widths are applied only when a table exists.
        final String colWidths = memento.getString(TEST_TASK_COLUMN_WIDTHS, "");
        final JTable jtTasks = m_monitor.getJtTasks();
        if (colWidths != null && jtTasks != null) {
            TableColumnPersistor.applyColumnWidths(colWidths, jtTasks);
        }
    }
}

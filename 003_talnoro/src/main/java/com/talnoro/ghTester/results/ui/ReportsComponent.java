/*
 * Shows one tab per report view made by the registered report factories, and reloads those reports
 * on a small background thread pool when new executed-resource details arrive. The constructor
 * sizes the pool from the number of factories and then builds the tabs, keeping m_reports in tab
 * order so that one index names the same report in both. reloadReports queues the selected tab's
 * report before the others. stateChanged sets the active view's copy, cut and paste handlers to
 * suit the newly selected report.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.common.gui.PlainTextContentCapture;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.core.runtime.CoreException;

/**
 * <p>
 * This component hosts and manages all available report components.
 * </p>
 */
public class ReportsComponent implements ChangeListener {

    private final GHTesterWorkspace m_workspace;
    private final IWorkbenchWindow m_window;
    /**
     * Runs report reloads off the calling thread; no more run at once than the pool size chosen in
     * the constructor.
     */
    private final ThreadPoolExecutor m_worker;
    private final JTabbedPane m_tabbedPane;
    /**
     * Holds only reports whose factory returned non-null, in tab order, so a tab index can be used
     * directly as an index here.
     */
    private final List<ReportView> m_reports;

    public ReportsComponent(GHTesterWorkspace workspace, IWorkbenchWindow window) {
        m_reports = new ArrayList<ReportView>();
        m_workspace = workspace;
        m_window = window;

        int minSize = 1;
        int maxSize = ReportViewFactoryRegistry.getExtensions().size();
        int defaultSize = 5;
        // Clamps the factory count to 1..5. With 3 factories, min(3,5)=3 and max(3,1)=3 threads;
        // with 8 it gives 5; with none it still gives 1, since ThreadPoolExecutor rejects a
        // maximum size of zero.
        int size = between(minSize, maxSize, defaultSize);

        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in the
        // queue instead of adding threads; allowCoreThreadTimeOut lets idle threads end after 15
        // seconds.
        m_worker = new ThreadPoolExecutor(size, size, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        m_worker.allowCoreThreadTimeOut(true);

        m_tabbedPane = new JTabbedPane();
        populate();
    }

    public void reloadReports(final ExecutedResourceDetails details) {
        // Drops reloads still waiting from an earlier call so their details are not applied after
        // these; tasks already running are not stopped.
        m_worker.getQueue().clear();

        // The selected report is queued first so it gets a thread first; the two loops then queue
        // each report before and after it once.
        reloadReport(details, m_reports.get(m_tabbedPane.getSelectedIndex()));

        for(int i = 0; i < m_tabbedPane.getSelectedIndex(); ++i) {
            reloadReport(details, m_reports.get(i));
        }

        for(int i = m_tabbedPane.getSelectedIndex() + 1; i < m_reports.size(); ++i) {
            reloadReport(details, m_reports.get(i));
        }
    }

    public void setCurrentReport(int reportIndex) {
        m_tabbedPane.setSelectedIndex(reportIndex);
    }

    public int getCurrentReport() {
        return m_tabbedPane.getSelectedIndex();
    }

    public int getReportsCount() {
        return m_reports.size();
    }

    public String getReportTitle(int reportIndex) {
        return m_tabbedPane.getTitleAt(reportIndex);
    }

    public JComponent getComponent() {
        return m_tabbedPane;
    }

    /**
     * Returns value limited to min..max; the constructor passes the factory count as value and the
     * default 5 as the upper bound.
     */
    private int between(int min, int value, int max) {
        return Math.max(Math.min(value, max), min);
    }

    private void populate() {
        try {
            for (ReportViewFactoryItem view : ReportViewFactoryRegistry.getExtensions()) {
                ReportView report = view.getInstance().newInstance(m_workspace, m_window);
                // A null report gets no tab, which keeps m_reports and the tabs aligned.
                if (report != null) {
                    m_reports.add(report);
                    JComponent component = report.getPane();
                    component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                    m_tabbedPane.add(view.getLabel(), component);
                }
            }
            // Registered only after all tabs exist, so adding the first tab, which selects it,
            // does not run stateChanged during construction.
            m_tabbedPane.addChangeListener(this);
        } catch (CoreException exception) {
            // A failing factory ends the loop; reports added before it stay, and no change
            // listener is registered.
            exception.printStackTrace();
        }
    }

    private void reloadReport(final ExecutedResourceDetails details, final ReportView report) {
        m_worker.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    // For non-null details each report is given null before the new details; a
                    // null argument is passed just once.
                    if (details != null) {
                        report.setInstanceID(null);
                    }
                    report.setInstanceID(details);
                } catch (Throwable e) {
                    Logger.getLogger(ReportsComponent.class.getName()).log(Level.SEVERE, null, e);
                }

            }
        });
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        int reportIndex = m_tabbedPane.getSelectedIndex();
        ReportView report = m_reports.get(reportIndex);

        IViewPart view = m_window.getActivePage().getActiveView();
        if (view != null) {
            // Clipboard actions are enabled only for a plain-text report whose text pane has a
            // transfer handler and is editable; any other report disables all three.
            boolean enabled = report instanceof PlainTextContentCapture && ((PlainTextContentCapture) report).getTextPane().getTransferHandler() != null
                    && ((PlainTextContentCapture) report).getTextPane().isEditable();

            IActionBars actionBars = view.getViewSite().getActionBars();
            IAction action;

            // Each handler may be absent from the active view, so only those present are updated.
            if ((action = actionBars.getGlobalActionHandler(ActionFactory.PASTE.getId())) != null) {
                action.setEnabled(enabled);
            }

            if ((action = actionBars.getGlobalActionHandler(ActionFactory.COPY.getId())) != null) {
                action.setEnabled(enabled);
            }

            if ((action = actionBars.getGlobalActionHandler(ActionFactory.CUT.getId())) != null) {
                action.setEnabled(enabled);
            }

        }
    }
}

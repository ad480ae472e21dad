/*
 * Opens a saved chart through a background Eclipse Job that a subclass supplies from
 * getOpenChartMonitorable. The job reads the reference series, selected time series, queries and
 * chart styles through a ChartReaderDAO on its own thread. It then runs the subclass's
 * loadChartData there, and blocks while the Swing event thread runs loadFromAWT and
 * loadChartDataFromEventThread. The outer action keeps the chart manager, query manager and
 * charting session for subclasses. Its clearDown empties the query cache and the main chart's
 * hierarchy.
 */
package com.talnoro.ghTester.plotting.actions;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartModificationException;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.io.ChartReaderDAO;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractOpenChartAction implements ActionListener {

    protected abstract static class OpenChartMonitorable extends Job
    {
        /**
         * Number of work units each setProgress call reports to the monitor.
         */
        private final static int PROGRESS_STEP_INCREMENT = 14;

        /**
         * These four fields stay null until readData runs, which run does before any load hook, so
         * the getters return null only if called earlier.
         */
        private List<CounterChartingQuery> m_selectedQueries;
        private List<StyledChart> m_chartStyles;
        private List<SelectedTimeSeries> m_selectedTimeSeries;
        private SelectedTimeSeries m_referenceSeries;
        private final ChartManager m_chartManager;
        private final ChartQueryManager m_queryManager;
        private final ChartReaderDAO m_chartReaderDAO;

        public OpenChartMonitorable( final String name, final ChartManager chartManager, final ChartQueryManager chartQueryManager, final ChartReaderDAO chartReaderDAO)
        {
            super( name );
            m_chartManager = chartManager;
            m_queryManager = chartQueryManager;
            m_chartReaderDAO = chartReaderDAO;
        }

        public ChartManager getChartManager()
        {
            return m_chartManager;
        }
        public List<StyledChart> getChartStyles()
        {
            return m_chartStyles;
        }
        public ChartQueryManager getQueryManager()
        {
            return m_queryManager;
        }
        public SelectedTimeSeries getReferenceSeries()
        {
            return m_referenceSeries;
        }
        public List<CounterChartingQuery> getSelectedQueries()
        {
            return m_selectedQueries;
        }
        public List<SelectedTimeSeries> getSelectedTimeSeries()
        {
            return m_selectedTimeSeries;
        }

        /**
         * Called on the job's thread after readData, so implementations can rely on the getters; a
         * thrown ChartModificationException becomes an ERROR status in run.
         */
        abstract public void loadChartData(IProgressMonitor monitor) throws ChartModificationException;

        /**
         * Runs on the Swing event thread inside invokeAndWait; a GHStylingError is recorded as the
         * job's ERROR status instead of escaping.
         */
        abstract public void loadChartDataFromEventThread(IProgressMonitor monitor) throws GHStylingError;

        /**
         * Empty hook that subclasses may override; it runs on the event thread just before
         * loadChartDataFromEventThread.
         */
        public void loadFromAWT() {}


        protected IStatus run(final IProgressMonitor monitor)
        {
            // A one-element array lets the anonymous Runnable pass its status out, since it cannot
            // assign a local variable.
            final IStatus[] rval = new IStatus[]{ Status.OK_STATUS };
            try
            {
                readData(m_chartReaderDAO);
                loadChartData(monitor);
                // invokeAndWait blocks until the runnable finishes, so rval[0] already holds any
                // styling error when it is returned below.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadFromAWT();
                        try
                        {
                            loadChartDataFromEventThread(monitor);
                        }
                        catch(GHStylingError e)
                        {
                            rval[0] = new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
                        }
                    }
                });
            } catch (Exception e)
            {
                // Failures from readData, loadChartData, or invokeAndWait itself (interrupt or a
                // runtime error on the event thread) end the job here with an ERROR status.
                return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
            }

            return rval[0];
        }

        /**
         * A ChartIOException from any read stops the remaining reads; queries and styles are
         * resolved against this job's managers.
         */
        public void readData(final ChartReaderDAO chartReaderDAO) throws ChartIOException
        {
            m_referenceSeries = chartReaderDAO.readReferenceSet();
            m_selectedTimeSeries = chartReaderDAO.readSelectedTimeSeries();
            m_selectedQueries = chartReaderDAO.readQueries(m_chartManager, m_queryManager);
            m_chartStyles = chartReaderDAO.readChartStyles(m_chartManager);
        }

        protected void setProgress(IProgressMonitor monitor)
        {
            monitor.worked(PROGRESS_STEP_INCREMENT);
        }
    }


    private final ChartManager m_chartManager;
    private final ChartQueryManager m_queryManager;
    private final ChartingSession m_chartingSession;

    public AbstractOpenChartAction( final ChartManager chartManager, final ChartQueryManager queryManager,
                                    final ChartingSession chartingSession)
    {
        m_chartManager = chartManager;
        m_queryManager = queryManager;
        m_chartingSession = chartingSession;
    }
    /**
     * Clears cached query results, removes every query under the main chart, then detaches all
     * children from the main chart's styling entry at index 0.
     */
    protected void clearDown()
    {
        getChartQueryManager().clearCache();
        getChartManager().removeAllQueriesInHeirarchy(ChartManager.getMainChartName());
        getChartManager();
        StyledChart parentInfo = getChartManager().getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
        parentInfo.removeAllChildren();
    }

    public ChartingSession getChartingSession()
    {
        return m_chartingSession;
    }
    public ChartManager getChartManager()
    {
        return m_chartManager;
    }
    public ChartQueryManager getChartQueryManager()
    {
        return m_queryManager;
    }
    protected abstract Job getOpenChartMonitorable();
    protected void showException(Throwable e)
    {
        // Shows the message in an error dialog parented to the chart manager's frame.
        GeneralGUIUtils.showError(e.getMessage(), m_chartManager.getParentFrame());
    }

}

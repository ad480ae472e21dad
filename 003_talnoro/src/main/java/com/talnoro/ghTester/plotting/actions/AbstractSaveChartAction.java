package com.talnoro.ghTester.plotting.actions;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.io.ChartWriterDAO;
import com.talnoro.ghTester.plotting.model.ChartingSession;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Abstract superclass of actions which save charts.  This class provides
 * the context needed to perform the save operation.
 */
public abstract class AbstractSaveChartAction implements ActionListener {

    private final ChartQueryManager m_queryManager;
    /**
     * This field is not final because constructing an AbstractSaveChartJob overwrites it on the
     * enclosing action.
     */
    private ChartManager m_chartManager;
    private final ChartingSession m_chartingSession;
    

    /**
     * Creates a new save chart action.
     * @param chartManager  The chart manager.
     * @param queryManager  The chart query manager.
     * @param chartingSession  The current charting session
     */
    public AbstractSaveChartAction(final ChartManager chartManager,
                                   final ChartQueryManager queryManager,
                                   final ChartingSession chartingSession) {
        m_chartManager = chartManager;
        m_queryManager = queryManager;
        m_chartingSession = chartingSession;
    }


    public ChartingSession getChartingSession() {
        return m_chartingSession;
    }
    
    /**
     * Gets the chart manager.
     * @return {@link #m_chartManager}, the chart manager.
     */
    public ChartManager getChartManager() {
        return m_chartManager;
    }


    /**
     * Gets the chart query manager.
     * @return  {@link #m_queryManager}, the chart query manager.
     */
    public ChartQueryManager getQueryManager() {
        return m_queryManager;
    }

    /**
     * Abstract superclass for classes which save charts to file.
     * This class will probably need to be extended to provide additional
     * functionality
     */
    protected abstract class AbstractSaveChartJob extends Job {

        ///////////////////////////////////////////////////////
        // Instance fields
        ///////////////////////////////////////////////////////

        private final ChartQueryManager m_queryManager;
        private final ChartWriterDAO m_chartWriterDAO;
        private String m_title;


        ///////////////////////////////////////////////////////
        // Construction
        ///////////////////////////////////////////////////////

        /**
         * Creates a new save chart job.
         * Note: this replaces the chart manager of the enclosing action.
         * @param name  The name of the job.
         * @param chartManager  The chart manager.
         * @param chartWriterDAO  The chart writer DAO.
         */        
        public AbstractSaveChartJob(final String name,
                                     final ChartManager chartManager,
                                     final ChartQueryManager queryManager,
                                     final ChartWriterDAO chartWriterDAO) {
            super(name);
            
            // This assigns the outer action's field, so every later getChartManager call on the
            // action returns this manager.
            m_chartManager = chartManager;
            
            // This assigns the job's own m_queryManager, which hides the action's field of the
            // same name. The action's query manager is unchanged.
            m_queryManager = queryManager;
            m_chartWriterDAO = chartWriterDAO;
        }


        /////////////////////////////////////////////////////////////
        // Methods
        /////////////////////////////////////////////////////////////


        /**
         * Gets the chart manager.
         * @return  The chart manager.
         */
        public ChartManager getChartManager() {
            // Reads the enclosing action's field, so it reflects the latest job constructed for
            // that action.
            return m_chartManager;
        }


        /**
         * Gets the chart writer DAO.
         * @return  {@link #m_chartWriterDAO}, the chart writer DAO.
         */
        public ChartWriterDAO getChartWriterDAO() {
            return m_chartWriterDAO;
        }


        /**
         * Null until run has read the main chart's title.
         */
        public String getTitle() {
            return m_title;
        }
        

        /**
         * Persists a chart to disk. 
         * @see #persistSpecific()
         * @see #getChartWriterDAO()
         */
        public void persist(List<StyledChart> chartInfo)
        throws ChartIOException {
            // Now write the chart styling information
            m_chartWriterDAO.persistStyles(chartInfo);

            // Write the chart queries
            m_chartWriterDAO.persistQueries(m_queryManager.getSelectedQueries());

            // save the data specific to the task
            persistSpecific();
        }


        /**
         * Saves any data which needs to be saved that is specific to the
         * task.
         */
        protected abstract void persistSpecific()
        throws ChartIOException;

        /**
         * Only the main chart's entry at index 0 is saved. The list always holds exactly that one
         * entry.
         */
        protected IStatus run(IProgressMonitor monitor) {
            List< StyledChart> chartInfo = new ArrayList<StyledChart>();
            
            // store the parent chart and styling info    
            StyledChart parentInfo = m_chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
            // The title is set before persist, so persistSpecific can read it through getTitle.
            m_title = parentInfo.getTitle();
            chartInfo.add(parentInfo);
            
            try {
                /* Persist to file
                 */
                persist(chartInfo);
                return Status.OK_STATUS;
            } catch (ChartIOException e) {
                // Only a ChartIOException becomes an ERROR status. Runtime exceptions leave run
                // unchanged.
                return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
            }
            
        }

    }

}

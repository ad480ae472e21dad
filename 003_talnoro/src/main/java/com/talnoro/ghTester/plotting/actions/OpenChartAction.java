/*
 * Lets the user pick a chart saved in the project database and rebuilds the main chart from it.
 * actionPerformed shows DisplayChartsFromDBDialog and keeps the chosen ProjectChartModel. It then
 * turns the model's saved state into an in-memory stream for an InputStreamChartReaderDAO, clears
 * the current chart and time series, and runs an OpenMonitorable job through a ProgressDialog with
 * cancel disabled. The job adds the saved time series and queries, then reapplies stored styles,
 * fires chart events and restores the reference set and zoom. A job that ends with error severity
 * is reported to the user with its exception's message.
 */
package com.talnoro.ghTester.plotting.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartModificationException;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.gui.ChartZooming;
import com.talnoro.ghTester.plotting.gui.DisplayChartsFromDBDialog;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.io.ChartReaderDAO;
import com.talnoro.ghTester.plotting.io.InputStreamChartReaderDAO;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.ghTester.plotting.model.ProjectChartModel;
import com.talnoro.ghTester.plotting.styling.ChartStyleCustomizer;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.WindowConstants;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class OpenChartAction extends AbstractOpenChartAction {

    private final ChartZooming                m_chartZooming;
    private final ChartStyleCustomizer m_stylingCustomizer;
    /**
     * Chart chosen in the latest actionPerformed; getOpenChartMonitorable returns null while it is
     * unset, and getReaderDAO serialises it.
     */
    private ProjectChartModel m_selectedModel;
    private final Frame m_ownerFrame;

    protected static class OpenMonitorable extends AbstractOpenChartAction.OpenChartMonitorable {

        private final ChartZooming m_chartZooming;

        public OpenMonitorable( ChartManager chartManager,
                ChartQueryManager queryManager, ChartReaderDAO readerDAO, ChartZooming chartZooming) {

            super( GHMessages.OpenChartAction_openChart, chartManager,
                    queryManager, readerDAO);

            m_chartZooming = chartZooming;
        }

        /**
         * Adds the saved time series first, then every saved query on the main chart at the
         * virtual axis it was saved with, with no remapping. Last, the query manager is
         * reinitialised with those same queries and series. setProgress advances the monitor
         * between steps.
         */
        @Override
        public void loadChartData(final IProgressMonitor monitor) throws ChartModificationException {

            final ChartManager chartManager = getChartManager();

            setProgress(monitor);            
            chartManager.getTimeSeriesController().addTimeSeries(getSelectedTimeSeries());

            setProgress(monitor);            
            for (final CounterChartingQuery query : getSelectedQueries()) {
                chartManager.addQuery(ChartManager.getMainChartName(), query, query.getVirtualAxis());

            }


            setProgress(monitor);            
            getQueryManager().reInitializeQueryManager(getSelectedQueries(), getChartManager(), getSelectedTimeSeries());

            setProgress(monitor);            
        }

        @Override
        public void loadChartDataFromEventThread(final IProgressMonitor monitor) throws GHStylingError {

            // Each saved style is matched to the live chart on the same virtual axis of the main
            // chart, and its general and specific sheets replace that chart's current ones.
            for (final StyledChart chartInfo : getChartStyles()) {
                final StyledChart currentInfo = getChartManager().getChartAndStylingInfo(
                        ChartManager.getMainChartName(), chartInfo.getVirtualAxis());

                currentInfo.getStylingMediator().setGeneralSheet(chartInfo.getGenericStyles());
                currentInfo.getStylingMediator().setSpecificSheet(chartInfo.getCustomStyles());
            }

            setProgress(monitor);            

            // Listeners hear of the currently selected reference set, the loaded template and
            // chart, and the restored time series before the zoom is refreshed.
            getChartManager().fireReferenceSetUpdated(getChartManager().getReferenceSetController().getSelectedSet());
            getChartManager().fireTemplateLoadedEvent();            
            getChartManager().fireChartLoadedEvent();

            getChartManager().fireSelectedTimeSeriesChangedEvent(getChartManager().getTimeSeriesController().getTimeSeries());

            m_chartZooming.refreshChartZoom();

            setProgress(monitor);            

            // A saved reference series is reselected. Without one, the controller is switched to
            // offset mode with no selected set. Either way, listeners are then notified with the
            // saved value, which may be null.
            if (getReferenceSeries() != null) {
                getChartManager().getReferenceSetController().setSelectedSet(getReferenceSeries());
            } else {
                getChartManager().getReferenceSetController().setOffsetReferenceSet(true);
                getChartManager().getReferenceSetController().setSelectedSet(null);
            }
            getChartManager().fireReferenceSetUpdated(getReferenceSeries());

            setProgress(monitor);            
        }
    }

    public OpenChartAction(final ChartManager chartManager,
            final ChartQueryManager queryManager, final ChartingSession chartSession,
            final ChartStyleCustomizer stylingCustomizer, final ChartZooming chartZooming, final Frame owner) {
        super(chartManager, queryManager, chartSession);

        m_stylingCustomizer = stylingCustomizer;
        m_chartZooming = chartZooming;
        m_ownerFrame = owner;
    }

    /**
     * A GHException from the dialog is printed and shown, then handled like a dialog closed
     * without a choice, because selectedModel stays null.
     */
    @Override
    public void actionPerformed(final ActionEvent arg0) {
        ProjectChartModel selectedModel = null;
        try {
            selectedModel = displaySelectChartFromDBDialog();
        } catch (final GHException e) {
            e.printStackTrace();
            showException(e);
        }
        if (selectedModel == null) {
            return;
        }
        m_selectedModel = selectedModel;

        final Job monitorable = getOpenChartMonitorable();
        if (monitorable == null) {
            return;
        }

        // Existing chart content and time series are cleared only after a job has been built, so a
        // failure to build the reader leaves the current chart as it was.
        clearDown();
        getChartManager().getTimeSeriesController().clearTimeSeries();

        final ProgressDialog dialog = new ProgressDialog(m_ownerFrame, new JobInfo(
                "Retrieving Chart Details", "Retrieving Chart Details", //$NON-NLS-1$ //$NON-NLS-2$
                GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$
        dialog.disableCancel();
        dialog.invokeAndWait(monitorable);

        // The result is checked as soon as invokeAndWait returns; on error severity, the
        // exception's message is formatted into the error text.
        if(monitorable.getResult().getSeverity() == Status.ERROR){
            GeneralGUIUtils.showError(MessageFormat.format(GHMessages.OpenChartAction_errLoadingChart, monitorable.getResult().getException().getMessage()), m_ownerFrame);
        }
    }

    /**
     * Builds the selection dialog for the session's project and reference time series. After
     * packing, it widens the dialog by 30 pixels, locks its size, centres it and shows it. It
     * returns whatever getSelectedChartModel reports after setVisible, and actionPerformed treats
     * null as nothing to open.
     */
    protected ProjectChartModel displaySelectChartFromDBDialog() throws GHException {
        final Project theProject = getChartingSession().getProject();
        final SelectedTimeSeries currentTimeSeries = getChartingSession().getReferencTimeSeries();

        final DisplayChartsFromDBDialog chartSelectDlg = new DisplayChartsFromDBDialog(m_ownerFrame, 
                theProject.getDbConnectionPool(), currentTimeSeries, theProject);

        chartSelectDlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        chartSelectDlg.pack();
        final Dimension d = chartSelectDlg.getSize();
        chartSelectDlg.setSize(d.width + 30, d.height);
        chartSelectDlg.setResizable(false);

        GeneralGUIUtils.centreOnParent(chartSelectDlg, GeneralGUIUtils.getWindowForParent(null));
        chartSelectDlg.setVisible(true);

        final ProjectChartModel chartModel = chartSelectDlg.getSelectedChartModel();
        return chartModel;

    }

    /**
     * Returns null when no chart is selected or when building the reader fails. That failure is
     * printed and shown here, so callers only need the null check.
     */
    @Override
    protected Job getOpenChartMonitorable() {

        if(m_selectedModel == null){
            return null;
        }

        Job monitorable = null;
        try {
            monitorable = new OpenMonitorable(getChartManager(), getChartQueryManager(), getReaderDAO(), m_chartZooming);
        } catch (final ChartIOException e) {
            e.printStackTrace();
            showException(e);
        }

        return monitorable;
    }

    private ChartReaderDAO getReaderDAO() throws ChartIOException {
        // The model's saved state becomes text through toString and then bytes in the platform
        // default charset, and is handed to the reader as a stream. Closing a ByteArrayInputStream
        // has no effect, and any IOException from close is ignored.
        final ByteArrayInputStream is = new ByteArrayInputStream(m_selectedModel.saveChartState().toString().getBytes());

        try{
            return new InputStreamChartReaderDAO(getChartingSession(), is, m_stylingCustomizer);
        }
        finally{
            try {
                is.close();
            } catch (final IOException e) {
            }
        }
    }
}

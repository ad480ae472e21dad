/*
 * Shows a dialog where the user picks start and end capture files and import options, then runs
 * the latency import as a background Job inside a progress dialog, and finally shows a summary
 * dialog. ImportSummary is installed as the importer's error handler before the job starts, so
 * stderr lines, exit codes and process-creation failures from the two capture processes are
 * collected into its list while the import runs. Once pd.invokeAndWait(job) returns,
 * showImportSummary renders the collected lines together with the importer's statistics. The
 * summary therefore depends on this order: handler set, job run, then summary shown.
 */
package com.talnoro.ghTester.timeseries.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.timeseries.latency.LatencyProcessProcessor;
import com.talnoro.ghTester.timeseries.latency.TSharkImporter;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TimeSeriesImporter {
    /**
     * Receives callbacks from both capture processes and turns each one into a formatted message
     * in arrival order; the start and end variants differ only in the message pattern used.
     */
    static class ImportSummary implements LatencyProcessProcessor.ErrorHandler {
        private ImportSummary() {
        }

        /**
         * Messages gathered during the import, written one per line into the output area; an empty
         * list gives an empty area.
         */
        List<String> m_output = new ArrayList<>();

        /* (non-Javadoc)
         * @see com.talnoro.ghTester.timeseries.latency.LatencyProcessProcessor.ErrorHandler#startStderr(java.lang.String)
         */
        @Override
        public void startStderr( String error ) {
            // Each stderr line from the start process becomes one entry.
            String message = MessageFormat.format(
                    GHMessages.TimeSeriesImporter_startProcessOutput, error);
            m_output.add(message);
        }

        /* (non-Javadoc)
         * @see com.talnoro.ghTester.timeseries.latency.LatencyProcessProcessor.ErrorHandler#endStderr(java.lang.String)
         */
        @Override
        public void endStderr( String error ) {
            String message = MessageFormat.format(
                    GHMessages.TimeSeriesImporter_endProcessOutput, error);
            m_output.add(message);
        }

        /* (non-Javadoc)
         * @see com.talnoro.ghTester.timeseries.latency.LatencyProcessProcessor.ErrorHandler#startExit(int)
         */
        @Override
        public void startExit(int exitCode) {
            // The exit code is formatted into the message, so the summary shows how each process
            // ended.
            String message = MessageFormat.format(
                    GHMessages.TimeSeriesImporter_startProcessExitCode, exitCode);
            m_output.add(message);
        }

        /* (non-Javadoc)
         * @see com.talnoro.ghTester.timeseries.latency.LatencyProcessProcessor.ErrorHandler#endExit(int)
         */
        @Override
        public void endExit(int exitCode) {
            String message = MessageFormat.format(
                    GHMessages.TimeSeriesImporter_endProcessExitCode, exitCode);
            m_output.add(message);
        }

        /* (non-Javadoc)
         * @see com.talnoro.ghTester.timeseries.latency.LatencyProcessProcessor.ErrorHandler#startProcessCreationFailed(java.lang.String)
         */
        @Override
        public void startProcessCreationFailed( String msg ) {
            // A process that could not be created still produces a line, so the summary explains
            // why no data arrived.
            String message = MessageFormat.format(
                    GHMessages.TimeSeriesImporter_coultNotCreateStartProcess,
                    msg);
            m_output.add(message);
        }

        /* (non-Javadoc)
         * @see com.talnoro.ghTester.timeseries.latency.LatencyProcessProcessor.ErrorHandler#endProcessCreationFailed(java.lang.String)
         */
        @Override
        public void endProcessCreationFailed( String msg ) {
            String message = MessageFormat.format(
                    GHMessages.TimeSeriesImporter_couldNotCreateEndProcess,
                    msg);
            m_output.add(message);
        }

        /**
         * Puts the banner at the top, then the statistics grid above the scrollable process output
         * in the centre. pack runs before setLocationRelativeTo so that centring uses the final
         * size.
         */
        public void showImportSummary( Component parent, TSharkImporter.ImportStats importStats ) {
            GHGenericDialog dialog = new GHGenericDialog(
                    GeneralGUIUtils.getWindowForParent(parent),
                    GHMessages.TimeSeriesImporter_importSummary,
                    GHGenericDialog.CLOSE_ONLY, true);
            dialog.add(X_createBannerPanel(), BorderLayout.NORTH);
            JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(X_createStatsPanel(importStats), BorderLayout.NORTH);
            mainPanel.add(X_createOutputPanel(), BorderLayout.CENTER);
            dialog.add(mainPanel, BorderLayout.CENTER);
            dialog.pack();
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        }

        private Component X_createBannerPanel() {
            BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
            bb.title(GHMessages.TimeSeriesImporter_importSummary);
            bb.text(GHMessages.TimeSeriesImporter_showDataImportedIntoIRIT);
            return bb.build();
        }

        private Component X_createStatsPanel( TSharkImporter.ImportStats importStats ) {
            // The grid has three columns (label, 5-pixel gap, value) and seven rows (four
            // preferred-height rows separated by 5-pixel gaps). Components therefore use only even
            // cells, "0,r" and "2,r" with r in 0, 2, 4 and 6.
            JPanel ret = new JPanel( new TableLayout( new double[][] {
                    {
                            TableLayout.PREFERRED, 5, TableLayout.PREFERRED
                    },
                    {
                            TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                            TableLayout.PREFERRED, 5, TableLayout.PREFERRED
                    }
            }));
            ret.setBorder(GeneralGUIUtils.emptyBorder());
            ret.add(new JLabel(GHMessages.TimeSeriesImporter_dataPointsImported),
                    "0,0");
            ret.add(new JLabel(String.valueOf(importStats.getImportCount())),
                    "2,0");
            ret.add(new JLabel(GHMessages.TimeSeriesImporter_dataPointsIgnored),
                    "0,2");
            ret.add(new JLabel(String.valueOf(importStats.getNotImportedCount())), "2,2");
            ret.add(new JLabel(GHMessages.TimeSeriesImporter_firstPointFound),
                    "0,4");
            ret.add(new JLabel(importStats.getFirstDate()), "2,4");
            ret.add(new JLabel(GHMessages.TimeSeriesImporter_lastPointFound),
                    "0,6");
            ret.add(new JLabel(importStats.getLastDate()), "2,6");
            return ret;
        }

        private Component X_createOutputPanel() {

            // 5 rows by 80 columns sets the preferred size of the text area, and so the initial
            // size of the scroll pane.
            JTextArea jta = new JTextArea( 5, 80 );
            Document d = jta.getDocument();
            for( String s : m_output ) {
                try {
                    // Inserting at the current length keeps messages in arrival order;
                    // String.valueOf turns a null entry into the text "null" instead of throwing.
                    d.insertString( d.getLength(), String.valueOf( s ) + "\n", null );
                }
                catch( BadLocationException ble ) {
                    // A failed insert is only logged and the loop continues with the remaining
                    // messages.
                    Logger.getLogger( getClass().getName() ).log( Level.SEVERE, "Caught exception", ble );
                }
            }
            final JScrollPane jsp = new JScrollPane( jta );
            // Resetting the view position is queued on the event thread, so it runs after the pane
            // has been added and laid out, leaving the viewport at (0,0).
            SwingUtilities.invokeLater( new Runnable() {

                @Override
                public void run() {
                    // ensure it is scrolled to the top by default
                    jsp.getViewport().setViewPosition( new Point() );
                }
            } );
            // The titled border wraps around the scroll pane's existing border, so the original
            // border stays inside the title frame.
            jsp.setBorder( BorderFactory
                    .createCompoundBorder(
                            SwingFactory
                                    .createTitledBorder(GHMessages.TimeSeriesImporter_processOutput),
                                    jsp.getBorder() ) );
            return jsp;
        }
    }

    /**
     * executionId is always passed to the importer; startUtc and endUtc are only used when the
     * user chooses to ignore data outside the test execution time.
     */
    public static void run(Window window, final Project project,
            final long executionId, final long startUtc, final long endUtc) {
        final LatencyImportPanel lip = new LatencyImportPanel();
        final GHGenericDialog dialog = new GHGenericDialog(
                window, GHMessages.TimeSeriesImporter_importTimeSeriesData, GHGenericDialog.OK_CANCEL, true);
        // OK starts in step with the panel's validity, and the "inValidState" listener keeps it in
        // step, so OK is disabled while the panel reports invalid input.
        dialog.getOKButton().setEnabled(lip.isInValidState());
        lip.addPropertyChangeListener("inValidState",
                new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                dialog.getOKButton().setEnabled(lip.isInValidState());
            }
        });

        BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
        bb.title(GHMessages.TimeSeriesImporter_importTimeSeriesData);
        bb.text(GHMessages.TimeSeriesImporter_selectFilesContainingDataToBeImported);
        dialog.add(bb.build(), BorderLayout.NORTH);
        dialog.add(lip, BorderLayout.CENTER);

        dialog.pack();
        dialog.setLocationRelativeTo(window);
        dialog.setVisible(true);

        // Reached once setVisible returns; nothing is imported or persisted when the user
        // cancelled.
        if (!dialog.wasCancelled()) {
            lip.persistPreferences();
            final File start = new File(lip.getStartFilePath());
            final File end = new File(lip.getEndFilePath());
            final String correlationId = lip.getCorrelationIdField();
            final String label = lip.getLabel();
            // The summarisation period is entered in seconds and converted to whole milliseconds
            // by truncation: "2.5" gives 2500, and "0.0015" gives 1.
            final long msPeriod = (long) (Double.valueOf(lip.getSummarisationPeriod()) * 1000);
            // The time-range importer is used when out-of-execution data should be ignored;
            // otherwise all data for the execution is imported.
            final TSharkImporter importer = lip.ignoreDataOutsideOfTestExecutionTime() ?
                    TSharkImporter.forTimeRange(project, executionId, startUtc, endUtc) :
                        TSharkImporter.forAllData(project, executionId);
            // The handler is attached before the job exists, so messages from the very first
            // process callbacks are captured.
            ImportSummary summary = new ImportSummary();
            importer.setErrorHandler(summary);

            // run performs the import on the job's thread with the job's monitor. An
            // InterruptedException becomes CANCEL_STATUS; other exceptions are not caught here.
            Job job = new Job(
                    GHMessages.TimeSeriesImporter_timeSeriesImport) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        importer.setMonitor(monitor);

                        importer.doImport(start, end, correlationId,
                                label, msPeriod);
                    }
                    catch( InterruptedException ie ) {
                        Logger.getLogger( getClass().getName() ).log( Level.SEVERE, "Caught exception", ie );
                        return Status.CANCEL_STATUS;
                    }
                    return Status.OK_STATUS;
                }

                @Override
                protected void canceling() {
                    try {
                        importer.cancel();
                    }
                    catch( InterruptedException e ) {
                        Logger.getLogger( getClass().getName() ).warning( "Interrupted while trying to cancel import" );
                    }
                }
            };
            JobInfo ji = new JobInfo(GHMessages.TimeSeriesImporter_importingTimeSeriesData,
                    GHMessages.TimeSeriesImporter_importingTimeSeriesData, GeneralGUIUtils
                    .getIcon("com/talnoro/ghTester/images/RIT_48.png")); //$NON-NLS-1$
            ProgressDialog pd = new ProgressDialog(window, ji);
            // The summary is shown after invokeAndWait returns, using whatever statistics the
            // importer holds at that point, including after a cancelled run.
            pd.invokeAndWait(job);
            summary.showImportSummary( window, importer.getImportStats() );
        }
    }
}

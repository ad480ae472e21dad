/*
 * Swing action that opens the message comparison window inside a progress dialog. actionPerformed
 * runs a job through that dialog. The job reads the current data source from the builder. If the
 * received header or body is missing, it disables the action and returns without showing anything.
 * Otherwise it sets the action's enabled state from whether an expected body exists, then builds
 * and shows the window and returns that window's status.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ShowComparatorWindowAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private final ComparatorWindowBuilder builder;

    public ShowComparatorWindowAction(ComparatorWindowBuilder builder) {
        this.builder = builder;
        putValue(NAME, GHMessages.ShowComparatorWindowAction_showDifferences);
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent e) {
        ProgressDialog pd = new ProgressDialogBuilder(
                new JobInfo ("Integration Tester", GHMessages.ShowComparatorWindowAction_launchingComparatorWindow, null)) //$NON-NLS-1$
                .delays(500, 0).build();

        pd.invokeAndWait(new Job(GHMessages.ShowComparatorWindowAction_openingMessageDifferenceWindow) { 
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // A cancelled monitor returns before the data source is read or anything is built.
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                monitor.setTaskName(GHMessages.ShowComparatorWindowAction_preparingToLaunch);
                
                ComparatorDataSource<?> dataSource = builder.getDataSourceProvider().getCurrent();
                
                if (dataSource.getReceived().getHeader() == null ||
                    dataSource.getReceived().getBody()   == null) {
                    
                    setEnabled(false);
                    return Status.OK_STATUS;
                }

                // Even when the expected body is null and the action is disabled here, the window
                // is still built and shown below; only later uses of the action are affected.
                setEnabled(dataSource.getExpectedHandler().getExpected().getBody() != null );
                
                return builder.build().show(monitor);
            }
        }
        );
    }

}

/*
 * Swing action that opens a message comparison window without blocking the UI. When triggered, it
 * shows a wait cursor and checks that the actual message has both a body and a header. If so, it
 * builds a progress monitor and a background worker, starts the worker, and restores the cursor.
 * Each attempt also updates whether the action stays enabled.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.messagecomparison.MessageDiffDataSource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.utils.genericGUI.BannerPanel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ProgressMonitor;

/**
 *
 * Action which launches a new MessageComparator
 */
public class ShowMessageComparatorAction extends AbstractAction {

    private final IWorkbenchWindow   m_workbenchWindow;
    private final GHTesterWorkspace  m_workspace;
    private final MessageDiffDataSource   m_dataSource;
    private final DeepLink m_link;
    private final boolean m_repairActionsEnabled;

    /**
     * Only dataSource is checked for null. The workbench window is dereferenced later in
     * actionPerformed and when the progress monitor is built, so it must be non-null by then.
     */
    public ShowMessageComparatorAction(final MessageDiffDataSource dataSource, final IWorkbenchWindow workbenchWindow, final GHTesterWorkspace workspace, final DeepLink link, final boolean repairActionsEnabled) {
        m_repairActionsEnabled = repairActionsEnabled;
        if (dataSource == null) {
            throw new IllegalStateException("@param dataSource cannot be null");
        }
        putValue(Action.NAME, "Show Differences");
        m_workbenchWindow = workbenchWindow;
        m_workspace = workspace;
        m_dataSource = dataSource;
        m_link = link;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        // display a wait cursor
        m_workbenchWindow.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The worker is null when the actual message lacks a body or header; in that case the
        // action has also just been disabled.
        final ShowComparatorSwingWorker worker = X_createWorker();

        // run this worker on a background thread
        if (worker != null) {
            // execute starts the worker on a background thread and returns at once, so the wait
            // cursor covers only the worker set-up done here on the EDT.
            worker.execute();
        }

        // display a normal cursor
        m_workbenchWindow.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     *
     * Create the worker which launches the comparator. If the actual message
     * has no body or header, this action is disabled and <code>null</code> is returned.
     */
    private ShowComparatorSwingWorker X_createWorker() {

        final ProgressMonitor progressMonitor = X_createLaunchProgressMonitor();
        // Progress values are on the 0 to 100 scale set when the monitor is built, so 2 and 15
        // mark early stages of the launch.
        progressMonitor.setProgress(2);

        // this is done on the EDT ...
        ShowComparatorSwingWorker worker = null;
        if ((m_dataSource.getActualDataSource().getBody() != null) &&
            (m_dataSource.getActualDataSource().getHeader() != null)) {

            progressMonitor.setProgress(15);
            progressMonitor.setNote("Finished reading test resource. " +
            		"Proceeding to spawn a worker thread ...");

            worker = new ShowComparatorSwingWorker(progressMonitor,
                                                   m_dataSource,
                                                   m_workbenchWindow,
                                                   m_workspace,
                                                   m_link,
                                                   m_repairActionsEnabled);

            // After a worker is created, the action stays enabled only if the expected message has
            // a body. A later click may therefore be unavailable.
            setEnabled(m_dataSource.getExpectedDataSource().getExpected().getBody() != null);

        } else {
            setEnabled(false);
        }
        return worker;
    }

    private ProgressMonitor X_createLaunchProgressMonitor() {

        final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title("Launching Message Differencing Window ...");
        b.text("The time to complete this process will vary depending on" +
                       " where the test is located and its size");

        final BannerPanel progressBanner = b.build();
        final ProgressMonitor progressMonitor = new ProgressMonitor(m_workbenchWindow.getFrame(),
                                                                    progressBanner, null, 0, 100);

        // we want a progress dialog to appear, regardless of how much
        // time has elapsed. this may ...
        final int millisToDelay = 0;

        // ... but we have to trick the ProgressMonitor into doing this.
        progressMonitor.setMillisToDecideToPopup(millisToDelay);
        // With a zero decide delay, the first setProgress call already decides whether to pop up.
        // A 1 ms threshold means almost any predicted duration exceeds it, so the dialog appears.
        progressMonitor.setMillisToPopup(1);

        return progressMonitor;
    }
}

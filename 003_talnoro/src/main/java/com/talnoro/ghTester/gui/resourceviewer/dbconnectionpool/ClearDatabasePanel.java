/*
 * Single confirmation page of the clear-database wizard. processInit verifies the stub settings
 * and calls the action's setMode. process calls setMode, cleans the simulation database, then
 * calls deleteMode, while cancel calls deleteMode alone. Failures go to the action's
 * handleException instead of being thrown.
 */
package com.talnoro.ghTester.gui.resourceviewer.dbconnectionpool;

import com.talnoro.ghTester.gui.dbstub.AbstractEditAction;
import com.talnoro.ghTester.gui.dbstub.AbstractWizardPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghv.jdbc.common.tester.DBSnapshotHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.eclipse.core.runtime.IProgressMonitor;

public class ClearDatabasePanel extends AbstractWizardPanel {

    private static final long serialVersionUID = 1L;

    protected ClearDatabasePanel(Project project,
            DbConnectionPoolParameters params, BannerPanel.BannerBuilder builder,
            AbstractEditAction action) {

        super(project, params, builder, action);

        // Called after super so inherited fields such as params and action are already assigned.
        buildPanel();
    }

    @Override
    protected JComponent buildBody() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        String message = GHMessages.ClearDatabasePanel_areYouSure;

        // A read-only, word-wrapping text area with the panel's background shows the message as a
        // multi-line label.
        JTextArea t = new JTextArea(message);
        t.setBackground(p.getBackground());
        t.setEditable(false);
        t.setLineWrap(true);
        t.setWrapStyleWord(true);

        p.add(t, BorderLayout.CENTER);
        return p;
    }

    /**
     * The wizard has only this page and may finish at once; there is nothing to validate.
     */
    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean validateFinish(List<String> messageBuffer) {
        return true;
    }

    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean requiresProcessing() {
        return true;
    }

    @Override
    public void process(IProgressMonitor monitor) {
        try {
            // Three units: setMode, cleaning, deleteMode. If one step throws, the later steps are
            // skipped and done still runs.
            monitor.beginTask(GHMessages.ClearDatabasePanel_clearingSimu, 3);
            action.setMode();
            monitor.worked(1);
            DBSnapshotHelper dbSnapshotHelper = new DBSnapshotHelper(params, null);
            dbSnapshotHelper.cleanSimulationDatabase();
            monitor.worked(1);
            action.deleteMode();
            monitor.worked(1);
        } catch (Exception e) {
            action.handleException(e);
        } finally {
            monitor.done();
        }
    }

    @Override
    public boolean processInit(IProgressMonitor monitor) {
        try {
            // Two units. Returns false after handing any exception to the action, and true once
            // both steps succeed.
            monitor.beginTask(GHMessages.ClearDatabasePanel_lockingSimu, 2);
            JDBCProxyHelper helper = new com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper(project, project);
            helper.verifyStubSettings(params);
            monitor.worked(1);
            action.setMode();
            monitor.worked(1);
        } catch (Exception e) {
            action.handleException(e);
            return false;
        } finally {
            monitor.done();
        }

        return true;
    }

    @Override
    public void cancel() {
        // Errors from deleteMode are swallowed so cancelling never throws.
        try {
            action.deleteMode();
        } catch (Exception e) {
            // ignore
        }
    }
}

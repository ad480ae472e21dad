/*
 * Runs a message repair as a template: handleRepair and handleRepairSynchronously both route to
 * handle, which rejects a null provider with an error dialog and wraps the caller's callback with
 * a wait cursor. It then runs processRepair either inline or inside an Eclipse Job shown through a
 * modeless progress dialog. Subclasses supply processRepair and receive the tag data store given
 * at construction. The rule cache status strategy is shared state, set explicitly or created
 * lazily on first use.
 */
package com.talnoro.ghTester.gui.messagerepair;

import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.messagecomparison.CursorChangeRepairCallback;
import com.talnoro.ghTester.gui.messagecomparison.OnEDTRepairCallback;
import com.talnoro.ghTester.gui.messagecomparison.RepairCallback;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

abstract class AbstractRepairHandler implements RepairHandler {
    private final Project project;
    private final TagDataStore tds;
    private final String repairName;
    /**
     * Fixed at construction and consulted only by handleRepair; handleRepairSynchronously always
     * passes false instead.
     */
    private final boolean handleRepairAsynchronously;
    private final FieldActionCategory fieldActionCategory;
    /**
     * Not final: it stays null until setRuleCacheStatusManagementStrategy or the lazy getter fills
     * it.
     */
    private RuleCacheStatusManagement ruleCacheStatusManagement;


    AbstractRepairHandler(Project project, TagDataStore tds, String repairName, FieldActionCategory fieldActionCategory, boolean handleRepairAsynchronously) {
        this.project = project;
        this.tds = tds;
        this.repairName = repairName;
        this.fieldActionCategory = fieldActionCategory;
        this.handleRepairAsynchronously = handleRepairAsynchronously;
    }

    @Override
    public void handleRepair(RepairMessageProvider messageProvider, RepairCallback callback, Window parent) {
        handle(messageProvider, callback, parent, handleRepairAsynchronously);
    }

    @Override
    public void handleRepairSynchronously(RepairMessageProvider messageProvider, RepairCallback callback, Window parent) {
        handle(messageProvider, callback, parent, false);
    }

    @Override
    public final void setRuleCacheStatusManagementStrategy( RuleCacheStatusManagement strategy ) {
        // A null strategy is ignored, so an earlier strategy is kept, or the getter can still fall
        // back to the default.
        if( strategy != null ) {
            ruleCacheStatusManagement = strategy;
        }
    }

    /**
     * Creates the default strategy for the window holding parent on the first call and reuses it
     * afterwards, so the parent given on later calls is not consulted.
     */
    RuleCacheStatusManagement getRuleCacheStatusManagementStrategy(Component parent) {
        if (ruleCacheStatusManagement == null) {
            ruleCacheStatusManagement = RuleCacheStatusManagement.createDefaultRulesCacheStatusManagementStrategy( GeneralGUIUtils.getWindowForParent( parent ) );
        }

        return ruleCacheStatusManagement;
    }

    Project getProject() {
        return project;
    }

    FieldActionCategory getFieldActionCategory() {
        return fieldActionCategory;
    }

    /**
     * Subclass hook that performs the repair and returns its summary; a RuntimeException thrown
     * here is turned into a failed result by handleSync.
     */
    abstract RepairResult.ResultSummary processRepair(RepairMessageProvider messageProvider, TagDataStore tds, Window parent);

    private void handle(RepairMessageProvider messageProvider, RepairCallback callback, Window parent, boolean async) {
        // Without a provider there is nothing to repair: the error is shown and the callback is
        // never called.
        if (messageProvider == null) {
            GeneralGUIUtils.showError(GHMessages.AbstractRepairHandler_couldNotLocate, parent);
            return;
        }

        // Both the synchronous and asynchronous paths get this wrapped callback, so the wait
        // cursor handling applies whichever branch runs.
        RepairCallback cursorCallback = new CursorChangeRepairCallback(parent, Cursor.WAIT_CURSOR, callback);

        if (async) {
            handleAsync(messageProvider, cursorCallback, parent);
            return;
        }

        handleSync(messageProvider, cursorCallback, parent);
    }

    private void handleAsync(final RepairMessageProvider messageProvider, final RepairCallback callback, final Window parent) {
        // The job body reuses handleSync, wrapping the callback in OnEDTRepairCallback because an
        // Eclipse Job runs off the Swing event thread.
        Job job = new Job(repairName) {
            @Override
            protected IStatus run(IProgressMonitor monitor)  {
                handleSync(messageProvider, new OnEDTRepairCallback(callback), parent);
                return Status.OK_STATUS;
            }
        };

        // The dialog carries the repair name, a disabled button, delays of 2000 and 4000 ms and
        // modeless modality; invokeAndWait runs the job through it.
        new ProgressDialogBuilder(
                new JobInfo(repairName, GHMessages.AbstractRepairHandler_theTimeToComplete, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))
        ).parent(parent).disableButton().delays(2000, 4000).modality(Dialog.ModalityType.MODELESS).build().invokeAndWait(job);
    }

    private void handleSync(final RepairMessageProvider messageProvider, final RepairCallback callback, final Window parent) {
        try {
            // A RuntimeException still reaches the callback as a failed result with the exception
            // text formatted in, then is rethrown so the caller sees it too.
            callback.onResult(processRepair(messageProvider, tds, parent));
        } catch (RuntimeException e) {
            callback.onResult(RepairResult.createFailed(MessageFormat.format(GHMessages.AbstractRepairHandler_actionFailed, e.toString())));
            throw e;
        }
    }
}

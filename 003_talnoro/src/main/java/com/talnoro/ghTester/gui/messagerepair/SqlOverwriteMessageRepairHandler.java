/*
 * Repairs a failed comparison by overwriting the expected message body with the received one,
 * after a rule-cache check that can cancel the repair. The memento is taken before the overwrite
 * and applied after it, so whatever it records from the original expected body for the handler's
 * field action category is restored on top of the received content.
 */
package com.talnoro.ghTester.gui.messagerepair;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.message.repair.memento.MessageFieldNodeMemento;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.tags.TagDataStore;

import java.awt.Window;

public class SqlOverwriteMessageRepairHandler extends OverwriteMessageRepairHandler {

    public SqlOverwriteMessageRepairHandler(FieldUpdateContext steps, Project project) {
        // The field action category passed to the superclass is the context's default for this
        // project, and it is the category later handed to createMemento and
        // convertActualToExpected.
        super(steps, steps.getDefaultFieldAction(project), project);
    }

    @Override
    protected RepairResult.ResultSummary processRepair(RepairMessageProvider messageProvider, TagDataStore tds, Window parent) {
        MessageFieldNode expectedBody = messageProvider.getExpected().getBody();
        // A CANCEL answer stops the repair before anything is captured or changed, so the expected
        // body stays exactly as it was.
        if (getRuleCacheStatusManagementStrategy(parent).doHandle(expectedBody) == RuleCacheStatusManagement.OverwriteOptions.CANCEL) {
            return RepairResult.createCancelled();
        }

        MessageFieldNode receivedBody = messageProvider.getReceived().getBody();

        // The snapshot must be taken before convertActualToExpected runs; taken afterwards it
        // would only record the received content.
        MessageFieldNodeMemento memento = createMemento(expectedBody, getFieldActionCategory());

        convertActualToExpected(expectedBody, receivedBody, getFieldActionCategory());

        // Re-applying the snapshot here puts what it recorded from the original expected body back
        // onto the overwritten body before it is reported as passed.
        memento.apply(expectedBody);
        return RepairResult.createPassed(GHMessages.SqlOverwriteMessageRepairHandler_expectedMessageOverWritten, expectedBody);
    }
}

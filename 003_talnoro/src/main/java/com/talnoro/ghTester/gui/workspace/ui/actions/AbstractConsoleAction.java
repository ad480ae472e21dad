/*
 * Base for Swing actions that repair a recorded comparison result in a test. A click first asks
 * RepairPropagator whether the console change may be propagated. If so, it resolves the test and
 * action definitions from the field update context, builds a repair message provider from the
 * received message and tag data store, and hands it to the repair handler on either its
 * asynchronous or synchronous path. When the handler reports a passed repair, the callback
 * propagates the console changes and flags the context as updated, so a later setEnableState call
 * disables the action. Subclasses can only change the enabling rule, because the click path is
 * final.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorUtils;
import com.talnoro.ghTester.gui.messagecomparison.RepairCallback;
import com.talnoro.ghTester.gui.messagerepair.RepairHandler;
import com.talnoro.ghTester.gui.messagerepair.RepairPropagator;
import com.talnoro.ghTester.gui.messagerepair.RepairUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.repair.action.RepairMessageProviderRegistry;
import com.talnoro.ghTester.repair.message.RuleCacheManagementSupport;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.tags.TagDataStore;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Encapsulation of common functionality required to implement various actions to be performed against values
 * recorded by the comparator.
 */
public abstract class AbstractConsoleAction extends AbstractAction implements RuleCacheManagementSupport {

    /**
     * These collaborators are fixed at construction. The field update context supplies resource
     * ids and messages, and it also records that a repair has succeeded.
     */
    private final Project project;
    private final IWorkbenchWindow workbenchWindow;
    private final FieldUpdateContext fieldUpdateContext;
    private final RepairHandler repairHandler;

    protected AbstractConsoleAction(IWorkbenchWindow workbenchWindow, Project project, FieldUpdateContext fieldUpdateContext, Icon imageIcon, RepairHandler repairHandler) {
        // A null name is passed, so only the icon is set here; FieldUpdateConsoleAction puts its
        // NAME value afterwards.
        super(null, imageIcon);
        this.workbenchWindow = workbenchWindow;
        this.project = project;
        this.fieldUpdateContext = fieldUpdateContext;
        this.repairHandler = repairHandler;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Swing entry point, which uses the handler's asynchronous repair path.
        onAction(e, false);
    }

    public final void actionPerformedSynchronously(ActionEvent e) {
        // Same flow as actionPerformed but on the handler's synchronous path, which
        // ConsoleActionBatchExecuter relies on to run several actions one after another.
        onAction(e, true);
    }

    private void onAction(ActionEvent e, boolean forceSync) {
        // The propagation check comes first, so no message provider is built when the change can't
        // be propagated; in that case the click does nothing.
        if (X_canDoRepair(e)) {
            ActionDefinition action = X_getActionDefinition();
            RepairMessageProvider messageProvider = X_getMessageProvider(action);
            if (forceSync) {
                repairHandler.handleRepairSynchronously(messageProvider,
                        X_getRepairCallback(e, action),
                        X_getParent(e));
            } else {
                repairHandler.handleRepair(messageProvider,
                        X_getRepairCallback(e, action),
                        X_getParent(e));
            }
        }
    }

    public static Envelope<MessageFieldNode> processReceivedNode(FormattedEnvelope expected, A3Message received, Project project, TagDataStore tagDataStore) {
        // Converts the received message into a publisher node tree and continues with the node
        // overload; the result is cast unchecked to an envelope of MessageFieldNode.
        Envelope<MessageFieldNode> receivedNode = (Envelope) A3MsgNode.toPublisher(received);

        return processReceivedNode(expected, receivedNode, project, tagDataStore);
    }

    /**
     * Expands the expected nodes into a received message that is already a node tree, in place.
     */
    public static Envelope<MessageFieldNode> processReceivedNode(FormattedEnvelope expected, Envelope<MessageFieldNode> receivedNode, Project project, TagDataStore tagDataStore) {
        RepairUtils.expandExpectedNodes(expected, receivedNode, project, tagDataStore);
        // The same receivedNode object is returned, so the caller sees the expansion on the tree
        // it passed in.
        return receivedNode;
    }

    @Override
    public final void setRuleCacheStatusManagementStrategy(RuleCacheStatusManagement strategy) {
        // Forwards the strategy to the repair handler; ConsoleActionBatchExecuter uses this to
        // give every action in a batch one shared strategy.
        repairHandler.setRuleCacheStatusManagementStrategy(strategy);
    }

    public final AbstractAction setEnableState() {
        // Recomputes the enabled flag from the current action definition and received message, and
        // returns this so the call can be chained.
        setEnabled(calcEnabledState(X_getActionDefinition(), X_getReceivedMessage()));
        return this;
    }

// ============================== PROTECTED ==============================

    protected final FieldUpdateContext getFieldUpdateContext() {
        return fieldUpdateContext;
    }

    protected final Part getMessagePart() {
        return getFieldUpdateContext().getMessagePart();
    }

    protected boolean calcEnabledState(ActionDefinition action, A3Message receivedMessage) {
        // The action is enabled only while the field is not yet updated and a received message
        // exists. For example, a passed repair calls flagUpdated, so the next setEnableState turns
        // the action off. The action argument is unused here but is available to overrides.
        return !getFieldUpdateContext().isUpdated() && receivedMessage != null;
    }

// ============================== PRIVATE ==============================

    private ActionDefinition X_getActionDefinition() {
        // Looks the action up inside the test definition by the action resource id held in the
        // context.
        return X_getTestDefinition().getActionDefinitionFromID(fieldUpdateContext.getActionResourceId());
    }

    private TestDefinition X_getTestDefinition() {
        // Resolves the test definition again from the project's application model on each call,
        // using the context's resource id.
        return TestDefinition.getTestDefinition(project.getApplicationModel().getItem(fieldUpdateContext.getResourceId()),
                project);
    }

    private RepairCallback X_getRepairCallback(final ActionEvent e, final ActionDefinition action) {
        // The callback captures the event and action definition. Only a PASSED result propagates
        // the changes and marks the context updated; any other result leaves both untouched.
        return new RepairCallback() {

            @Override
            public void onResult(RepairResult.ResultSummary executionState) {
                if (executionState.getResult() == RepairResult.PASSED) {
                    RepairPropagator.propagateConsoleChanges(action, workbenchWindow, X_getParent(e));
                    fieldUpdateContext.flagUpdated();
                }
            }
        };
    }

    private boolean X_canDoRepair(ActionEvent e) {
        // The decision depends on the test definition, the workbench window and the parent window
        // derived from the event.
        return RepairPropagator.canPropagateConsoleAction(X_getTestDefinition(), workbenchWindow, X_getParent(e));
    }

    private RepairMessageProvider X_getMessageProvider(ActionDefinition action) {
            // The registry picks a provider for the action and gives it the received message and
            // the context's tag data store for the project.
            return RepairMessageProviderRegistry.createRepairMessageProvider(action, 
        			          X_getReceivedMessage(), 
        			          fieldUpdateContext.getTagDataStore(project));
    }
    
    private A3Message X_getReceivedMessage() {
            return fieldUpdateContext.getReceivedMessage(project);
    }

    private Window X_getParent(ActionEvent e) {
        // Parent window for dialogs, derived from the workbench window and the event; the callback
        // resolves it again when the result arrives.
        return ComparatorUtils.getParentComponent(workbenchWindow, e);
    }
}

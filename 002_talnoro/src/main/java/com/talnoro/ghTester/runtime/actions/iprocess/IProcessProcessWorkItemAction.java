/*
 * Runs a test step that finds one work item by its mail id in a named work queue, writes new field
 * values built from configured message data onto the locked item, and then keeps or releases it.
 * execute reads the mail id from a context variable, builds the message with X_getMessage and
 * passes both to X_changeWorkItem, which authenticates, scans the session's queue list, queries
 * the matching queue and hands the item to X_updateWorkItem. Queue name, filter expression and
 * identity all come from the linked retrieve action's properties. Timing points bracket the work
 * with PASSED or FAILED, and any exception becomes a console error, an "error" log attribute, a
 * failed iteration status and the task's fail action.
 */
package com.talnoro.ghTester.runtime.actions.iprocess;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MFNModificationListener;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.ActionResults;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.bpm.action.ModifyTaskConsoleEvent;
import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.bpm.model.BPMTaskLockOption;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.resources.iprocess.IProcessAPIUtils;
import com.talnoro.ghTester.resources.iprocess.IProcessConnection;
import com.talnoro.ghTester.resources.iprocess.IProcessFieldData;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TestTasks;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.staffware.sso.data.vAWIContent;
import com.staffware.sso.data.vAWorkItem;
import com.staffware.sso.data.vAWorkQ;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vField;
import com.staffware.sso.data.vWICriteria;
import com.staffware.sso.data.vWIFGContent;
import com.staffware.sso.data.vWIFieldGroup;
import com.staffware.sso.jbase.sPageableList;
import com.staffware.sso.jbase.sPageableListR;
import com.staffware.sso.jbase.sWorkQ;
import com.staffware.sso.jbase.sWorkQManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Test action that updates an existing work item rather than retrieving one; the item to change is
 * located by a linked retrieve action's queue and filter settings.
 */
public class IProcessProcessWorkItemAction extends IProcessAction {

    /**
     * Refreshed from the task at the start of every execute call.
     */
    private           Context                                 m_context;

    /**
     * Name of the context variable whose value is the mail id of the work item to update.
     */
    private final             String                                  m_workItemVar;
    /**
     * Keep makes X_performChangeAction keep the item after the update; any other option releases
     * it.
     */
    private final             BPMTaskLockOption     m_changeOption;

    /**
     * Template whose field actions are run on each execution to produce the data written to the
     * work item.
     */
    private final             MessageFieldNode                        m_workItemData;
    /**
     * Controls whether VALIDATE field actions run while building the message; defaults to on.
     */
    private                   boolean                                 m_validateMessage   = true;

    /**
     * Only created when the task is logging, so it is null otherwise.
     */
    private DefaultLogNode m_logNode;
    /**
     * Supplies queue name, filter expression, identity and identity type.
     */
    private final RetrieveTaskActionDefinition  m_linkedAction;
    /**
     * Handed to processFieldActions together with the template so it can use these precompiled
     * results.
     */
    private final MessageCompilationUtils.MessageCompilationResults m_workItemDataPreCompileResults;

    public IProcessProcessWorkItemAction(ActionDefinitionDescriptor descriptor, IProcessConnection connection, RetrieveTaskActionDefinition linkedAction, BPMTaskLockOption changeOption, MessageFieldNode workItemData, String workItemVar,
        MessageCompilationUtils.MessageCompilationResults workItemDataPreCompileResults) {
        super(descriptor, connection, null, null);
        m_linkedAction   = linkedAction;
        // m_linkedAction must be assigned first because X_getIdentity reads it; a null linked
        // action or null properties gives an empty identity and a null identity type.
        setIdentity(X_getIdentity());
        setIdentityType(X_getIdentityType());
        m_workItemData = workItemData;
        m_workItemVar = workItemVar;
        m_changeOption = changeOption;
        m_workItemDataPreCompileResults = workItemDataPreCompileResults;
    }

    @Override
    public TaskControl execute(TestTask task, Node<Action> subTasks) {
        setTestTask(task);
        TaskControl ret = TaskControl.NEXT_ACTION;
        if (task.isLogging()) {
            X_setupLogNode();
            // Clears any message left from an earlier run so the log does not show stale data.
            setMessage(null);
        }
        m_context = task.getContext();
        // The variable is cast to String, so it must hold a String value.
        String mailId = (String) m_context.getVariableValue(m_workItemVar);

        fireActionStarted();
        try {
            // The end point is hit with PASSED on success and FAILED on failure.
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);


            // get the message
            A3Message message = X_getMessage(task);

            // Throws if the queue or item cannot be found, if field conversion fails, or if the
            // keep or release call fails.
            X_changeWorkItem(mailId, message, task);

            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
            // Only reached on success, and reports the message that was sent along with the tag
            // store.
            X_writeToConsole(task, ConsoleEventType.INFORMATION, "- Task modified", message, task.getContext().getTagDataStore());

        } catch (Exception ex) {
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);
            // Work queue exceptions get extra report logging and a translated message; other
            // exceptions use their own message text.
            if (ex instanceof vException) {
                if (task.isLogging()) {
                    IProcessActionUtils.logExceptionDetailsForReport(m_logNode, (vException) ex);
                }
                X_writeErrorToConsole(task, getGHException((vException) ex, "Failed to process task").getMessage());
            } else {
                X_writeErrorToConsole(task, ex.getMessage());
            }
            addLogAttribute("error", ex.getMessage());  //$NON-NLS-1$
            task.setIterationStatus(Status.FAILED);
            // The task's own fail action decides what runs next instead of NEXT_ACTION.
            ret = task.getFailAction();
        }
        return ret;
    }

    private void X_writeToConsole(final TestTask task, final ConsoleEventType errorLevel, final String text, final A3Message message, final TagDataStore tags) {

        // The console event takes functions rather than values, so each value is wrapped as a
        // function that returns it for any input.
        final Function<Object, A3Message> constantMessage = Functions.constant(message);
        final Function<Object, TagDataStore> constantTagStore = Functions.constant(tags);
        task.getContext().getConsoleWriter().writeToConsole(new ModifyTaskConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), errorLevel, text, getDescriptor(), task.getApplicationItem().getID(), constantMessage, constantTagStore, TestTasks.createResultContext(task)));
    }

    private void X_writeErrorToConsole(TestTask task, String message) {
        task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(message, this, task));
    }

    @Override
    protected DefaultLogNode getNewLogNode() {
        // Only delegates to the superclass; X_setupLogNode calls it to get a fresh node per run.
        return super.getNewLogNode();
    }

    /**
     * Takes effect on the next execute, when X_createMessageContext sets the VALIDATE flag.
     */
    public void setValidateMessage(boolean validateMessage) {
        m_validateMessage = validateMessage;
    }

    @SuppressWarnings("unchecked")
    private void X_changeWorkItem(String mailId, A3Message message, TestTask task) throws Exception {

        try {
            authenticateCredentials();
            // Created only after authentication succeeds, from the same session that
            // releaseSession frees later.
            sWorkQManager workQueueManager = getSession().create_sWorkQManager();

            // get the user's work queues
            sPageableList workQueues = workQueueManager.getAWorkQList();

            // Now we have the queues
            // We only want to query the queue that provides the task
            for (int i = 0; i < workQueues.getAvailableCnt(); i++) {
                vAWorkQ vQueue = (vAWorkQ) workQueues.getItem(i);
                // The name must match exactly and the queue must be released; the first such queue
                // decides the outcome, so if the mail id is missing there the not-found exception
                // is thrown without looking at later queues.
                if (vQueue.getName().equals(X_getQueueName()) && vQueue.isReleased()) {
                    // get the real work queue object
                    sWorkQ workQueue = getSession().create_sWorkQ(vQueue.getTag());

                    sPageableListR workItems = null;

                    // get the work item details
                    // The filter expression is optional, by default the matching MailID would be enough
                    // If provided, we will OR this with our MailID query
                    try {
                        workItems = workQueue.getAWorkItemList(X_getFilterCriteria(task, mailId), new vAWIContent(true, true, true), 20);
                    } catch (vException ve) {
                    throw ve;
                    }

                    // An item's mail id is compared exactly here because the OR'd filter
                    // expression may return other items too.
                    for (int j = 0; j < workItems.getAvailableCnt(); j++) {
                        // get the work item
                        vAWorkItem workitem = (vAWorkItem) workItems.getItem(j);

                        if (workitem.getMailId().equals(mailId)) {
                            // Update the work item
                            X_updateWorkItem(workitem, workQueue, message);

                            // We're done
                            return;
                        }
                    }
                    // We didn't find a work item that matched
                    throw new Exception(GHMessages.IProcessProcessWorkItemAction_notFindAssociatedTaskException);
                }
            }
            // The queue could not be found
            // Stop processing the request and throw an exception
            throw new Exception(GHMessages.IProcessProcessWorkItemAction_queueNotFoundException);

        } finally {
            // Runs on every exit path, including the early return after a successful update and
            // any thrown exception.
            releaseSession();
        }
    }

    private vWICriteria X_getFilterCriteria(TestTask task, String mailId) {
        vWICriteria criteria = new vWICriteria();
        // For mail id "42" this yields SW_MAILID = "42".
        String defaultFilterCriteria = "SW_MAILID = \"" + mailId + "\"";  //$NON-NLS-1$//$NON-NLS-2$

        // A null or empty filter expression leaves only the mail id condition.
        if (X_getFilterExpression() != null && X_getFilterExpression().length() > 0) {
            // Replace any tags in the filter expression
            String resolvedFilterExpression = String.valueOf(task.getContext().processTaggedString(X_getFilterExpression()));
            // With mail id "42" and a resolved expression X = 1, the filter becomes SW_MAILID =
            // "42" OR X = 1.
            resolvedFilterExpression = defaultFilterCriteria + " OR " + resolvedFilterExpression; //$NON-NLS-1$
            criteria.setFilterExpression(resolvedFilterExpression);
        } else {
            // Use the default
            criteria.setFilterExpression(defaultFilterCriteria);
        }

        return criteria;
    }

    private ActionResultCollection X_createActionResultSet() {
        ActionResultCollection resultSet = new ActionResultList();

        // Turns on the FATAL, WARNING and PASS flags of the new collection, which X_getMessage
        // then checks.
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);

        return resultSet;
    }

    private FieldActionProcessingContext X_createMessageContext(TestTask task, boolean validateOption) {
        FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this);
        // VALUE and STORE actions always run; VALIDATE follows m_validateMessage, set through
        // setValidateMessage.
        ret.setActionFlag(FieldActionCategory.VALUE, true);
        ret.setActionFlag(FieldActionCategory.STORE, true);
        ret.setActionFlag(FieldActionCategory.VALIDATE, m_validateMessage);

        return ret;
    }

    private String X_getFilterExpression() {
        // Relies on m_linkedAction and its properties being non-null, unlike the identity getters
        // that fall back to defaults.
        return m_linkedAction.getProperties().getFilterExpression();
    }

    private String X_getIdentity() {
        if (m_linkedAction != null && m_linkedAction.getProperties() != null) {
            return m_linkedAction.getProperties().getIdentity();
        }
        return ""; //$NON-NLS-1$
    }

    private BPMIdentityType X_getIdentityType() {
        if (m_linkedAction != null && m_linkedAction.getProperties() != null) {
            return m_linkedAction.getProperties().getIdentityType();
        }
        return null;
    }

    private String X_getLinkedActionName() {
        if (m_linkedAction != null && m_linkedAction.getProperties() != null) {
            // Returns the technical description, used only as a log node value.
            return m_linkedAction.getTechnicalDescription();
        }
        return ""; //$NON-NLS-1$
    }

    private A3Message X_getMessage(TestTask task) throws Exception {
        FieldActionProcessingContext msgContext = X_createMessageContext(task, false);
        ActionResultCollection resultSet = X_createActionResultSet();

        // Applies the enabled field actions to the template and returns the resulting field tree,
        // recording each action's outcome in resultSet.
        MessageFieldNode caseData = MessageProcessingUtils.processFieldActions(m_workItemData, msgContext, task.getContext().getNodeFormatterSession(), resultSet, m_workItemDataPreCompileResults, MFNModificationListener.NONE);

        // Any fatal, warning or compile result stops the step; results that only passed do not.
        if (resultSet.getStatusCount(ActionResultCollection.ResultLevel.FATAL) > 0
                        || resultSet.getStatusCount(ActionResultCollection.ResultLevel.WARNING) > 0
                        || resultSet.getStatusCount(ActionResultCollection.ResultLevel.COMPILE) > 0) {

            // Every non-pass result is logged and written to the console before a single exception
            // ends the step, so all problems are reported at once.
            for (ActionResult actionResult : resultSet.asCollection()) {
                if (actionResult.getStatus() != ActionResultCollection.ResultLevel.PASS) {
                    String msg = ActionResults.getConsoleMessage(actionResult);
                    addChildTextLogNode("validationMessage", msg);
                    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(msg, this, task));
                }
            }

            throw new Exception(GHMessages.IProcessProcessWorkItemAction_invalidTaskDataException);
        }

        MessageField caseDataField = MessageFieldConversionUtils.createMessageField(caseData);
        // Wraps the converted field's value, which must be a Message, as the body of a new
        // message.
        A3Message message = new A3Message(new DefaultMessage(), (Message)caseDataField.getValue());
        if(m_workItemData.getName() != null) {
            message.setName(m_workItemData.getName());
        }

        // Make sure the meta type is set on the message
        if (m_workItemData.getMetaType() != null ) {
            message.setMetaType(m_workItemData.getMetaType());
        }

        // Stored on the action before the compile results are cleared.
        setMessage(message);

        // Clear the compile results
        message.clearCompilerResult();

        return message;
    }

    private String X_getQueueName() {
        // Same non-null precondition on the linked action and its properties as
        // X_getFilterExpression.
        return m_linkedAction.getProperties().getQueue();
    }

    private void X_setupLogNode() {
        m_logNode = getNewLogNode();
        setLogNode(m_logNode);
        // Records the connection node, linked action name and change option so the report shows
        // what was targeted.
        m_logNode.createNode("iprocessNodeName", getConnection().getConnectionInfo().getNode());  //$NON-NLS-1$
        m_logNode.createNode("iprocessLinkedAction", X_getLinkedActionName());  //$NON-NLS-1$
        m_logNode.createNode("iprocessprocessworkitemchangeoption", m_changeOption.name());  //$NON-NLS-1$
    }

    private void X_updateWorkItem(vAWorkItem workItem, sWorkQ queue, A3Message message) throws Exception {

        // Wraps the message body so fields can be looked up by work item field name.
        IProcessFieldData data = new IProcessFieldData(message.getBody());

        // lock the work item

        vWIFieldGroup[] groups = queue.lockItems(new String[] { workItem.getTag() }, new vWIFGContent());

        // Only the first returned group is used; if the lock returns no groups nothing is written,
        // no keep or release happens and no error is raised.
        if (groups.length > 0) {
            vWIFieldGroup updatedGroup = new vWIFieldGroup(groups[0].getWorkItemTag());
            List<vField> updatedMarkings = new ArrayList<vField>();
            // Only fields already on the locked item are considered, so message fields with no
            // matching item field are ignored.
            List<vField> fields = Arrays.asList(groups[0].getWorkItemFields());
            try {
            for (vField marking: fields) {
                if (data.fieldExists(marking.getName())) {
                    Object value = data.getValue(marking.getName());
                    // A null value leaves the item's field out of the update.
                    if (value != null) {
                        // Each new field copies name, field type and type from the item's field,
                        // and the value is converted to that type.
                        vField updatedMarking = new vField();
                        updatedMarking.setName(marking.getName());
                        updatedMarking.setFieldType(marking.getFieldType());
                        updatedMarking.setType(marking.getType());
                        updatedMarking.setValue(IProcessAPIUtils.convertFieldValue(value,marking.getType(),marking.getName()));
                        updatedMarkings.add(updatedMarking);
                    }
                }
            }
            } catch (Exception e) {
                // If any conversion fails, the item is unlocked before the exception propagates so
                // it is not left locked by this step.
                queue.unlockItems(new String[] { workItem.getTag() });
                throw e;
            }
            // The group carries only the fields that received new values.
            updatedGroup.setWorkItemFields(updatedMarkings.toArray(new vField[0]));

            X_performChangeAction(queue, updatedGroup);
        }
    }

    private void X_performChangeAction(sWorkQ queue, vWIFieldGroup updatedGroup) throws vException {
        try {
            // Keep and release both take the updated group, so the new field values are written as
            // part of the same call.
            if(m_changeOption == BPMTaskLockOption.Keep){
                queue.keepItems(new vWIFieldGroup[] { updatedGroup }, false);
            }else {
                queue.releaseItems(new vWIFieldGroup[] { updatedGroup }, false);
            }
        } catch(vException vex) {
            // Logs which operation failed at debug level, then rethrows so execute reports the
            // failure.
            logAtDebugLevel("Failed to " + m_changeOption.toString() + " the retrieved Task ");  //$NON-NLS-1$ //$NON-NLS-2$
            throw vex;
        }
    }
}

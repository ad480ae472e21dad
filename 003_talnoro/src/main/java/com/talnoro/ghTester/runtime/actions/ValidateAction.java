/*
 * Checks a received message held in a task variable against expected header and body field trees
 * by running field actions on each part. Non-passing results become console events, a failure
 * string on the SYSTEM/FAILURE variable and a failed iteration. execute reads the message and
 * calls X_processActions, which maps header and then body to their expected schemas and processes
 * each with its precompiled results into one result list tagged by part. execute then notifies an
 * optional ValidationListener stored on the message, and X_displayValidationErrors decides pass or
 * fail. getLogNode runs afterwards to hand over the span and, if enabled, to log the expected
 * message rebuilt from the expected trees.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFieldWriter;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ForwardingActionResult;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.MessageActionProcessorPhaser;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.MessageFromProjectPathStrategy;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.TextNode;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.system.SystemFailureVariable;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.Collections;

public class ValidateAction extends GHTesterAction
{
    /**
     * Result list that wraps each result passing through applyContext with the message part set at
     * that moment, so failures can be reported against the header or the body.
     */
    private static class ConsoleEventActionResultList extends ActionResultList
    {
        /**
         * Set before each part is processed and reset to null by X_processActions once both parts
         * are done.
         */
        private Part m_messagePart;

        private ConsoleEventActionResultList()
        {
            super(new ActionResultCollection.ResultLevel[0]);
        }

        public void setMessagePart(Part messagePart)
        {
            m_messagePart = messagePart;
        }

        @Override
        public MessagePartActionResult get( int index )
        {
            // Relies on entries having been wrapped as MessagePartActionResult by applyContext.
            return (MessagePartActionResult) super.get( index );
        }

        @Override
        protected ActionResult applyContext( ActionResult result )
        {
            return new MessagePartActionResult( super.applyContext( result ), m_messagePart );
        }
    }

    private final MessageFieldNode m_expectedBodyMsg;
    private final MessageFormatter m_formatter;
    private final MessageFieldNode m_expectedHeaderMsg;
    private final String m_msgVar;
    private ConsoleEventActionResultList m_results;
    /**
     * When true, failing results are still gathered, but the step does not fail and the listener
     * is told pass.
     */
    private final boolean m_ignoreValidationErrors;

    private DefaultLogNode m_currentLogNode;
    /**
     * When set, VALIDATE actions are switched off for the body so only STORE actions run there;
     * m_onlyStoreActionsOnHeader does the same for the header.
     */
    private boolean m_onlyStoreActionsOnBody = false;
    private boolean m_onlyStoreActionsOnHeader = false;
    /**
     * Built lazily from the task's project on the first context creation, then reused for later
     * runs.
     */
    private DefaultFieldActionProcessingContext.MessageFromPathStrategy m_messageFromPathStrategy = null;

    private final MessageCompilationUtils.MessageCompilationResults m_headerPreCompile;
    private final MessageCompilationUtils.MessageCompilationResults m_bodyPreCompile;
    private final boolean m_logExpectedMessage;

    /**
     * Never null, because setEventFactory substitutes the default for null.
     */
    private ValidateActionConsoleEventFactory m_eventFactory = DefaultValidationConsoleEventFactory.get();

    /**
     * The same phaser is passed to both the header and the body processors.
     */
    private final MessageActionProcessorPhaser m_phaser;

    public ValidateAction(final ActionDefinitionDescriptor descriptor, final String msgVar,
            final MessageFieldNode expectedHeaderMsg, final MessageFieldNode expectedBodyMsg,
            final MessageFormatter formatter, final boolean ignoreValidationErrors,
            MessageCompilationUtils.MessageCompilationResults headerPreCompile,
            MessageCompilationUtils.MessageCompilationResults bodyPreCompile )
    {
        // Defaults to not logging the expected message and to a new phaser.
        this(descriptor, msgVar, expectedHeaderMsg, expectedBodyMsg, formatter, ignoreValidationErrors, headerPreCompile, bodyPreCompile, false, MessageActionProcessor.newPhaser());
    }

    public ValidateAction(final ActionDefinitionDescriptor descriptor, final String msgVar,
            final MessageFieldNode expectedHeaderMsg, final MessageFieldNode expectedBodyMsg,
            final MessageFormatter formatter, final boolean ignoreValidationErrors,
            MessageCompilationUtils.MessageCompilationResults headerPreCompile,
            MessageCompilationUtils.MessageCompilationResults bodyPreCompile, boolean isLog )
    {
        // Each action built this way gets its own new phaser.
        this(descriptor, msgVar, expectedHeaderMsg, expectedBodyMsg, formatter, ignoreValidationErrors, headerPreCompile, bodyPreCompile, isLog, MessageActionProcessor.newPhaser());
    }


    public ValidateAction(final ActionDefinitionDescriptor descriptor, final String msgVar,
            final MessageFieldNode expectedHeaderMsg, final MessageFieldNode expectedBodyMsg,
            final MessageFormatter formatter, final boolean ignoreValidationErrors,
            MessageCompilationUtils.MessageCompilationResults headerPreCompile,
            MessageCompilationUtils.MessageCompilationResults bodyPreCompile, boolean logExpectedMessage, MessageActionProcessorPhaser phaser )
    {
        super(descriptor);
        m_msgVar = msgVar;

        m_expectedHeaderMsg = expectedHeaderMsg;
        m_expectedBodyMsg = expectedBodyMsg;
        m_formatter = formatter;
        m_ignoreValidationErrors = ignoreValidationErrors;
        m_headerPreCompile = headerPreCompile;
        m_bodyPreCompile = bodyPreCompile;
        m_logExpectedMessage = logExpectedMessage;
        m_phaser = phaser;
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions)
    {
        // Snapshot of tag values for the expected trees, taken before any field actions run; it
        // feeds the log and every console event of this run.
        TagDataStore savedTags = MessageFieldNodes.getTagValuesNow(
                m_expectedHeaderMsg,
                m_expectedBodyMsg,
                task.getContext().getTagDataStore(),
                Collections.singleton(Integer.valueOf(1)));

        TaskControl ret = TaskControl.NEXT_ACTION;
        // Cleared so getLastResult does not return an earlier run's results if this run throws
        // before results are built.
        m_results = null;

        fireActionStarted();

        A3Message msg = null;

        try
        {
            if (task.isLogging())
            {
                m_currentLogNode = task.newSpan(LogType.Action, subActions, "validate");
                if (savedTags != null)
                {
                    m_currentLogNode.appendChild(new TextNode(savedTags, savedTags.getNames()));
                }
            }

            // A value of another type fails the cast and is handled by the ClassCastException
            // branch.
            msg = (A3Message)task.getContext().getVariableValue(m_msgVar);
            ValidationListener validationListener = null;

            if (msg != null)
            {
                if (task.isLogging())
                {
                    m_currentLogNode.add(msg);
                }

                m_results = X_processActions(task, msg);
                validationListener = (ValidationListener)msg.getProperty("ValidationListener");
                if (validationListener != null) {
                    // The listener gets pass unless any FATAL, WARNING or COMPILE result exists,
                    // and always gets pass when errors are ignored.
                    boolean invalid = m_results.getStatusCount(ActionResultCollection.ResultLevel.FATAL) > 0 ||
                            m_results.getStatusCount(ActionResultCollection.ResultLevel.WARNING) > 0 ||
                            m_results.getStatusCount(ActionResultCollection.ResultLevel.COMPILE) > 0 ||
                            msg == null;
                    invalid &= !m_ignoreValidationErrors;
                    validationListener.handleMessageValidationResult(!invalid);
                }
            }
            else
            {
                // An empty list when the variable holds no message, so X_displayValidationErrors
                // sees zero counts but still fails on the missing message unless errors are
                // ignored.
                m_results = X_createActionResultSet();
            }

            ret = X_displayValidationErrors(task, savedTags, ret, msg);

            if (ret == TaskControl.NEXT_ACTION)
            {
                // The pass event is reported against the root path "/" of the body, with no field
                // action name.
                X_writeConsoleEvent(task, savedTags, msg, ConsoleEventType.INFORMATION, GHMessages.ValidateAction_messageValidationPass, "/", Parts.BODY, "");
            }
        }
        catch (ClassCastException e)
        {
            // An unexpected type in the variable or listener property fails the step.
            task.setIterationStatus(Status.FAILED);
            ret = task.getFailAction();
        }
        catch (Exception e)
        {
            // Other exceptions are only printed to standard error, not written to the console,
            // before the step fails.
            e.printStackTrace();
            task.setIterationStatus(Status.FAILED);
            ret = task.getFailAction();
        }

        if(ret != TaskControl.NEXT_ACTION ) //indicate that we didn't pass
        {
            // Any non-NEXT_ACTION outcome, including a fail action chosen by the task, marks the
            // timing point with state FAILED.
            task.fireTimingPointStateUpdate(this, Status.FAILED);
        }

        return ret;
    }

    @SuppressWarnings("boxing")
    private TaskControl X_displayValidationErrors(final TestTask task, TagDataStore savedTags, TaskControl ret, A3Message msg)
    {
        // Fails when any FATAL, WARNING or COMPILE result exists or no message was found, unless
        // errors are ignored. For example, one WARNING result with ignore off returns the fail
        // action; with ignore on, ret comes back unchanged as NEXT_ACTION.
        if( ((m_results.getStatusCount(ActionResultCollection.ResultLevel.FATAL) > 0) ||
             (m_results.getStatusCount(ActionResultCollection.ResultLevel.WARNING) > 0) ||
             (m_results.getStatusCount(ActionResultCollection.ResultLevel.COMPILE) > 0) ||
             (msg == null)) &&
            (m_ignoreValidationErrors == false)
          )
        {
            //Fail
            final ConsoleEventType errorLevel = ConsoleEventType.ASSERT_FAILED;
            // Assumes the system variable exists and is a SystemFailureVariable; otherwise the
            // cast throws into execute's catch.
            SystemFailureVariable sfv = (SystemFailureVariable)task.getContext().getTagDataStore().getSystemVariable("SYSTEM/FAILURE");
            // The exception string is cleared first, and failureHandled is called only if no
            // failure had occurred before this point.
            boolean alreadyFailed = sfv.hasFailureOccured();
            sfv.setExceptionString("");
            if (!alreadyFailed)
            {
                sfv.failureHandled();
            }
            StringBuilder exceptionMessageBuilder = new StringBuilder();
            // Each non-PASS result adds its text line to the exception string, writes a console
            // event with its field path, part and action name, and adds a log node.
            for (int i = 0; i < m_results.size(); i++)
            {
                if( m_results.get(i).getStatus() != ActionResultCollection.ResultLevel.PASS)
                {
                    MessagePartActionResult result = m_results.get( i );
                    ValidateConsoleMessage message = ValidateConsoleMessage.getConsoleMessage(result);
                    exceptionMessageBuilder.append(message.getMessage());
                    exceptionMessageBuilder.append(System.lineSeparator());
                    X_writeConsoleEvent( task, savedTags, msg, errorLevel, message.getMessage(), message.getFieldPath(), result.getMessagePart(), message.getFieldActionName());
                    if(m_currentLogNode != null)
                    {
                        m_currentLogNode.createNode("validationMessage", message.getMessage()); //$NON-NLS-1$
                    }
                }
            }
            // Re-read after the events are written; failureHandled is again called only if no
            // failure is recorded at this point.
            alreadyFailed = sfv.hasFailureOccured();
            // The exception string is set only when at least one non-PASS message was appended;
            // otherwise it stays "".
            if(!StringUtils.isBlankOrNull(exceptionMessageBuilder.toString()))
            {
                sfv.setExceptionString(exceptionMessageBuilder.toString());
            }
            if (!alreadyFailed)
            {
                sfv.failureHandled();
            }
            // A missing message also gets its own console error from the event factory and its own
            // log node.
            if(msg == null)
            {
                String message = GHMessages.ValidateAction_validationStepFailed;
                task.getContext().getConsoleWriter().writeToConsole(m_eventFactory.error(message, this, task));
                if(m_currentLogNode != null)
                {
                    m_currentLogNode.createNode("noValidationMessage", message); //$NON-NLS-1$
                }
            }
            task.setIterationStatus(Status.FAILED);
            ret = task.getFailAction();

            if(m_currentLogNode != null) {
                m_currentLogNode.setAttribute("error", GHMessages.ValidateAction_messageContents);
            }
        }

        return ret;
    }

    /**
     * Null before the first execute; otherwise the results of the latest run, which are empty when
     * no message was found.
     */
    public ActionResultCollection getLastResult()
    {
        return m_results;
    }

    @Override
    public DefaultLogNode getLogNode(final Node<?> node, final TestTask task)
    {
        // The expected message is added only when the span is retrieved, so it goes onto the span
        // from the latest execute; build errors are only printed.
        if(m_logExpectedMessage) {
            try {
                X_logExpectedMessage(m_expectedHeaderMsg, m_expectedBodyMsg);
            } catch(GHException e) {
                e.printStackTrace();
            }
        }
        // The span is handed over and cleared, so it is returned only once.
        final DefaultLogNode ret = m_currentLogNode;
        m_currentLogNode = null;
        return ret;
    }

    private ConsoleEventActionResultList X_processActions(final TestTask task, A3Message msg)
    {
        @SuppressWarnings("unchecked")
        final Envelope<MessageFieldNode> node = (Envelope<MessageFieldNode>) A3MsgNode.toPublisher(msg);

        final MessageFieldNode header = node.getHeader();
        final MessageFieldNode body = node.getBody();
        ConsoleEventActionResultList results = X_createActionResultSet();

        // Header results are tagged HEADER; the header is mapped to its schema without a
        // formatter, while the body below uses m_formatter.
        results.setMessagePart(Parts.HEADER);
        MessageSchemaMapper.mapToExpectedSchema(m_expectedHeaderMsg, header, null);
        MessageActionProcessor headerProcessor = new MessageActionProcessor( m_expectedHeaderMsg, header, m_phaser );
        headerProcessor.process( results,
                                X_createMessageContext(task, true, node.getHeader()),
                                m_headerPreCompile );

        results.setMessagePart(Parts.BODY);
        MessageSchemaMapper.mapToExpectedSchema(m_expectedBodyMsg, body, m_formatter);
        MessageActionProcessor bodyProcessor = new MessageActionProcessor( m_expectedBodyMsg, body, m_phaser );
        // The body context still receives the actual header; its VALIDATE flag follows the body's
        // only-store setting.
        bodyProcessor.process( results,
                X_createMessageContext(task, false, node.getHeader()),
                m_bodyPreCompile );

        // Reset so results added to the list later are not tagged as body.
        results.setMessagePart(null);
        return results;
    }

    private ConsoleEventActionResultList X_createActionResultSet()
    {
        ConsoleEventActionResultList resultSet = new ConsoleEventActionResultList();
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.COMPILE, true);
        return resultSet;
    }

    private FieldActionProcessingContext X_createMessageContext( TestTask task, boolean isHeader, MessageFieldNode header )
    {
        // The strategy is created on the first call and then reused.
        if (m_messageFromPathStrategy == null) {
        	m_messageFromPathStrategy = new MessageFromProjectPathStrategy(task.getContext().getProject());
        }

        DefaultFieldActionProcessingContext ret = new DefaultFieldActionProcessingContext(m_messageFromPathStrategy);
        ret.setActualHeader( header );
        ret.setLog(ConsoleLogService.create(task, this));
        ret.setTagDataStore(task.getContext().getTagDataStore());
        ret.setNumOfIterations(task.getNumOfIterations());
        ret.setNumOfExecutions(task.getNumOfTimesExecuted(this));
        // VALUE actions are off and STORE actions are on; VALIDATE depends on the part. For
        // example, after setOnlyStoreActionsOnHeader(true), the header context has VALIDATE false
        // and the body context has VALIDATE true.
        ret.setActionFlag(FieldActionCategory.VALUE, false);
        ret.setActionFlag(FieldActionCategory.STORE, true);
        ret.setActionFlag(FieldActionCategory.VALIDATE, isHeader ? !m_onlyStoreActionsOnHeader : !m_onlyStoreActionsOnBody);
        return ret;
    }

    /**
     * Sets both parts at once, while isOnlyStoreActions reports only the body flag, so the two can
     * differ after setOnlyStoreActionsOnHeader.
     */
    public void setOnlyStoreActions(boolean b)
    {
        m_onlyStoreActionsOnBody = b;
        m_onlyStoreActionsOnHeader = b;
    }

    public boolean isOnlyStoreActions()
    {
        return m_onlyStoreActionsOnBody;
    }

    public void setOnlyStoreActionsOnHeader(boolean onlyStoreActionsOnHeader) {
        m_onlyStoreActionsOnHeader = onlyStoreActionsOnHeader;
    }

    /**
     * <p>Set the event factory to be used by this ValidateAction.</p>
     *
     * <p>This method overrides the previously used event factory. If the
     * passed in factory is <code>null</code> the default will be used.</p>
     *
     * @param eventFactory Event factory to be used.
     */
    public void setEventFactory( ValidateActionConsoleEventFactory eventFactory )
    {
        if( eventFactory == null )
        {
            eventFactory = DefaultValidationConsoleEventFactory.get();
        }

        m_eventFactory = eventFactory;
    }

    private void X_logExpectedMessage(MessageFieldNode expectedHeader, MessageFieldNode expectedBody) throws GHException
    {
        // Built only when both expected trees are present, and added to the span only if one
        // exists.
        if (expectedHeader != null && expectedBody != null)
        {
            A3Message message = new A3Message();
            message.setName("validate-expected-message"); //NLS //$NON-NLS-1$

            final MessageField header = MessageFieldConversionUtils.createMessageField(expectedHeader, new ValidateFieldActionGroupValueMessageFieldParser());
            final MessageField body = MessageFieldConversionUtils.createMessageField(expectedBody, new ValidateFieldActionGroupValueMessageFieldParser());

            message.setHeader((Message) header.getValue());
            message.setBody((Message) body.getValue());

            if(m_currentLogNode != null) {
                m_currentLogNode.add(message);
            }
        }
    }

    /**
     * Fills each field with the first action the node's group returns for type 1, and sets the
     * type name as meta type for non-native types.
     */
    private class ValidateFieldActionGroupValueMessageFieldParser implements MessageFieldWriter
    {
        @Override
        public void setValue(final MessageField target, final MessageFieldNode source)
        {
            if (source.getFieldActionGroup().getActionsOfType(1).size() != 0) {
                final FieldAction validateAction = source.getFieldActionGroup().getActionsOfType(1).get(0);
                target.setValue(validateAction, source.getType().getType());
            }
            if (!TypeManager.INSTANCE.isNativeType(source.getType())) {
                target.setMetaType(source.getType().getName());
            }
        }
    }

    private void X_writeConsoleEvent( final TestTask task, final TagDataStore tags, final A3Message message, final ConsoleEventType errorLevel, final String text, final String fieldPath, Part messagePart, String fieldAction )
    {
        // Case action descriptors get switch-style events, and all others get received-message
        // events, with the same arguments.
        if( getDescriptor() instanceof CaseActionDefinition )
        {
            task.getContext().getConsoleWriter().writeToConsole(
                    m_eventFactory.newSwitchInstance(errorLevel, text, this, task, tags, message, fieldPath, messagePart, fieldAction));
        }
        else
        {
            task.getContext().getConsoleWriter().writeToConsole(
                    m_eventFactory.newReceivedInstance(errorLevel, text, this, task, tags, message, fieldPath, messagePart, fieldAction));
        }
    }

    /**
     * Pairs a result with the message part it came from; delegate() supplies the wrapped result to
     * the forwarding base class.
     */
    private static class MessagePartActionResult extends ForwardingActionResult
    {
        private final ActionResult m_delegate;
        private final Part m_messagePart;

        public MessagePartActionResult( ActionResult result, Part messagePart )
        {
            m_delegate = result;
            m_messagePart = messagePart;
        }

        public Part getMessagePart()
        {
            return m_messagePart;
        }

        @Override
        protected ActionResult delegate()
        {
            return m_delegate;
        }
    }

    /**
     * execute looks the listener up on the message under the literal key "ValidationListener",
     * which matches this constant.
     */
    public interface ValidationListener {
        String MESSAGE_PROPERTY_VALIDATION_LISTENER = "ValidationListener";
        void handleMessageValidationResult(boolean pass);
    }
}

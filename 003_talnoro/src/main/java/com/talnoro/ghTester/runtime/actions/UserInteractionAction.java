/*
 * Runs one interactive test step: it resolves tags in the configured display text and asks the
 * user through the task context, using the configured options and timeout. It then records the
 * chosen option and, if details are requested, the typed response. execute stores the task and
 * opens a log span. getLogNode, called afterwards, copies the response and the option onto that
 * span and hands it over, clearing it so each span is returned once. A cancel, a timeout or an
 * exception fails the iteration and returns the task's fail action.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.UserInteractionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.InputProvider;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A user-interaction action
 */
public class UserInteractionAction extends GHTesterAction
{
    /**
     * Key under which the typed response is read back from the properties map after getInput
     * returns.
     */
    private static final String USER_INPUT = "Input";

    private final UserInteractionProperties m_properties;

    private DefaultLogNode m_logNode;
    /**
     * Stays -1 until execute stores the result of getInput.
     */
    private int m_selectedOption = -1;

    private String m_userResponse;

    private TestTask m_task;

    public UserInteractionAction(final ActionDefinitionDescriptor descriptor, final UserInteractionProperties props, final int logOutputFlags)
    {
        super(descriptor);
        m_properties = props;
    }

    @Override
    public DefaultLogNode getLogNode(final Node<?> node, final TestTask task)
    {
        // Attributes are added only when the span is retrieved, so they carry the values from the
        // latest execute.
        if(m_logNode != null) {
            if (m_properties.isRequestDetails()) {
                m_logNode.setAttribute("userResponse", m_userResponse);
            }

            if (m_task != null) {
                m_logNode.setAttribute("selectedOption", m_task.getContext().convertOptionToString(m_selectedOption));
            } else {
                m_logNode.setAttribute("selectedOption", m_selectedOption + "");
            }
        }

        // The span is handed over and the field cleared, so a second call without a new execute
        // returns null.
        final DefaultLogNode ret = m_logNode;
        m_logNode = null;
        return ret;
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions)
    {
        // Kept so getLogNode can convert the numeric option to text through the same task context.
        m_task = task;

        TaskControl ret = TaskControl.NEXT_ACTION;
        if (task.isLogging())
        {
            m_logNode = task.newSpan(LogType.UserAction, subActions, getDescriptor());
        }
        try
        {
            TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(task.getContext().getTagDataStore());
            // Tag replacement can yield bytes, which are shown as hex; any other result goes
            // through String.valueOf, so null becomes "null".
            Object value = replacer.processTaggedString(m_properties.getDisplayText());
            if (value instanceof byte[])
            {
                value = GeneralUtils.toHex((byte[])value);
            }
            final String displayMessage = String.valueOf(value);
            if (m_logNode != null) {
                m_logNode.createNode("displayedMessage", displayMessage);
            }

            fireActionStarted();

            // Null unless details are requested; then a map holding "Input" mapped to "" is
            // passed, and the response is read from it afterwards.
            final Map<String, String> props = X_getInputProperties();
            m_selectedOption = task.getContext().getInput(props, m_properties.getUserOptions(), GHMessages.UserInteractionAction_userInteraction, displayMessage, m_properties.getTimeOut());

            // A cancel and a timed-out wait both write an error to the console, set iteration
            // status FAILED and return the task's fail action. Any other value counts as a chosen
            // option.
            if (m_selectedOption == InputProvider.CANCEL_OPTION){
                task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(GHMessages.UserInteractionAction_userSelectedCancel, this, task));
                task.setIterationStatus(Status.FAILED);
                ret = task.getFailAction();

                if (m_logNode != null) {
                    m_logNode.setAttribute("error", "user selected cancel");
                }
            }
            else if (m_selectedOption == InputProvider.TIMEOUT_OPTION){
                task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(GHMessages.UserInteractionAction_waitForUserInputTimedOut, this, task));
                task.setIterationStatus(Status.FAILED);
                ret = task.getFailAction();

                if (m_logNode != null) {
                    m_logNode.setAttribute("error", "the wait for user input timed out");
                }
            }
            else
            {
                if (m_properties.isRequestDetails())
                {
                    // The typed response is run through the configured store action group so it
                    // can be written into tags.
                    m_userResponse = props.get(USER_INPUT);
                    X_processTags(task, m_userResponse, m_properties.getStoreAction());
                }

                final String exitTag = m_properties.getStoreTag();
                // The option index is stored as an Integer under the tag only when a non-empty tag
                // name is configured.
                if(exitTag != null && exitTag.length() > 0) {
                    task.getContext().getTagDataStore().setValue(exitTag, new Integer(m_selectedOption));
                }
            }
        }
        catch (final Exception e)
        {
            // Failures from tag processing or from the input request are handled like a cancel,
            // with the exception message as the error attribute.
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(e, this, task));
            task.setIterationStatus(Status.FAILED);
            ret = task.getFailAction();

            if (m_logNode != null) {
                m_logNode.setAttribute("error", e.getMessage());
            }
        }

        return ret;
    }

    private Map<String, String> X_getInputProperties(){
        Map<String, String> props = null;
        if (m_properties.isRequestDetails()) {
            props = new HashMap<>();
            props.put(USER_INPUT, "");
        }
        return props;
    }

    /**
     * Wraps the response as an unnamed STRING field node and runs the group over it with the
     * context below; the collected results are returned.
     */
    private ActionResultCollection X_processTags(final TestTask task, final String output, FieldActionGroup group)
    {
        final ActionResultCollection actions = X_createActionResultSet();
        final FieldActionProcessingContext context = X_createMessageContext(task);
        final MessageFieldNode node = MessageFieldNodes.create("", output, NativeTypes.STRING.getInstance());
        group.process(context, actions, null, node);
        return actions;
    }

    private ActionResultCollection X_createActionResultSet()
    {
        // Starts with an empty level array, then enables FATAL, WARNING and PASS.
        ActionResultCollection resultSet = new ActionResultList(new ActionResultCollection.ResultLevel[0]);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
        return resultSet;
    }

    private FieldActionProcessingContext X_createMessageContext(TestTask task)
    {
        // Only STORE actions run; VALUE and VALIDATE are disabled, so the response can be stored
        // but is not checked.
        FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this);
        ret.setActionFlag(FieldActionCategory.VALUE, false);
        ret.setActionFlag(FieldActionCategory.STORE, true);
        ret.setActionFlag(FieldActionCategory.VALIDATE, false);
        return ret;
    }
}

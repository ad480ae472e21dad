/*
 * Runs one data model operation (insert, upsert or delete) against the DataModelAccess held in the
 * task context, records the type, path and outcome in a log span, and tells the engine how to go
 * on. execute must run first: it opens the span when task logging is on, and every X_addLogNode
 * call writes into that span. getLogNode then hands the span over and clears the field. A missing
 * data model or a DataModelOperationException marks the iteration failed, writes an error to the
 * console and returns BREAK instead of NEXT_ACTION.
 */
package com.talnoro.ghTester.datamodel.runtime.action;

import com.talnoro.ghTester.datamodel.runtime.DataModelAccess;
import com.talnoro.ghTester.datamodel.runtime.DataModelOperationException;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.PairValue;

public class DataModelAction extends GHTesterAction {

    /**
     * Label for the outcome entry, used both by X_logSuccess and by X_failAction.
     */
    private static final String     RESULT          = GHMessages.DataModelAction_result;

    private final DataModelActionProperties m_properties;

    /**
     * Span for the current execution; it stays null when task logging is off and is reset to null
     * by getLogNode.
     */
    private DefaultLogNode m_logNode;

    DataModelAction(final ActionDefinitionDescriptor descriptor, final DataModelActionProperties props) {
        super(descriptor);

        m_properties = props;
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> node) {
        fireActionStarted();

        X_initLogNode(node, task);

        TaskControl returnControl = TaskControl.NEXT_ACTION;
        // The data model is looked up by type on every execution, so an action compiled without
        // one fails only when it runs.
        final DataModelAccess dataModel = task.getContext().get(DataModelAccess.class);

        if (dataModel != null) {
            X_logActionProperties(task);

            PairValue<Number, String> result = null;
            try {
                // Every case passes the configured path through TagUtils.getOnlyTagName before
                // handing it to the data model.
                switch (m_properties.getType()) {
                case INSERT:
                    result = dataModel.insert(TagUtils.getOnlyTagName(m_properties.getPath()));
                    break;
                case UPSERT:
                    // An existing entity is not touched: it is reported with id 0 and the
                    // entity-exists message, and only a missing one is inserted as in INSERT.
                    if((Boolean) dataModel.exists(TagUtils.getOnlyTagName(m_properties.getPath()))){
                        result = PairValue.of(0, GHMessages.DataModelAction_entityExist);
                    }else{
                        result = dataModel.insert(TagUtils.getOnlyTagName(m_properties.getPath()));
                    }
                    break;
                case DELETE:
                    result = dataModel.delete(TagUtils.getOnlyTagName(m_properties.getPath()));
                    break;
                }

                // Reached only when the operation threw no DataModelOperationException.
                X_logSuccess(task, result);
            } catch (final DataModelOperationException ex) {
                returnControl = X_failAction(task, ex.getMessage());
            }
        } else {
            returnControl = X_failAction(task, GHMessages.DataModelAction_dataModel);
        }

        return returnControl;
    }

    private void X_logSuccess(final TestTask task, final PairValue<Number, String> result) {
        // For example, a result of (42, "Orders") logs "Success - id: 42, path: Orders".
        X_addLogNode(task, RESULT,  "Success - id: " + result.getFirst() + ", path: " + result.getSecond());
    }

    private TaskControl X_failAction(final TestTask task, final String message) {
        X_addLogNode(task, RESULT, GHMessages.DataModelAction_failed);
        X_addLogNode(task, "error", message);

        task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(message, this, task));
        // Sets the iteration to FAILED before returning, so the engine receives BREAK together
        // with the failed status.
        task.setIterationStatus(Status.FAILED);

        return TaskControl.BREAK;
    }

    @Override
    public DefaultLogNode getLogNode(final Node<?> node, final TestTask task) {
        // Hands the span over once: a second call returns null until execute opens a new span.
        final DefaultLogNode logNode = m_logNode;
        m_logNode = null;

        return logNode;
    }

    private void X_logActionProperties(final TestTask task) {
        X_addLogNode(task, DataModelActionProperties.TYPE, m_properties.getType().name());
        X_addLogNode(task, DataModelActionProperties.PATH, m_properties.getPath());
    }

    private void X_addLogNode(final TestTask task, final String nodeName, final String nodeValue) {
        // The guard matters because m_logNode is only created when logging is on, so without it
        // this call would hit a null field.
        if (task.isLogging()) {
            m_logNode.createNode(nodeName, nodeValue);
        }
    }

    private void X_initLogNode(final Node<?> node, final TestTask task) {
        if (task.isLogging()) {
            m_logNode = task.newSpan(LogType.Action, node, getDescriptor());
        }
    }
}

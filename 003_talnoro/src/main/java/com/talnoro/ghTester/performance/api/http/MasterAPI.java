package com.talnoro.ghTester.performance.api.http;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.appfactory.http.Utils;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.performance.api.APIConstants;
import com.talnoro.ghTester.performance.api.APIStatus;
import com.talnoro.ghTester.performance.stats.AgentStats;
import com.talnoro.ghTester.performance.stats.TaskStats;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.MessageConsoleEvent;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.webclient.Message;
import com.talnoro.webclient.ParameterBody;

import java.io.IOException;

/**
 * The MasterAPI class is used by the performance slave to communicate with a remote Master.
 * It provides a remote interface to the Master in order to send status, heartbeats and
 * other messages for consumption by the remote Master.
 */

public class MasterAPI {

    public static final String PATH_ENCODING = "UTF-8";

    /**
     * Creates a new instance of MasterAPI
     * @param masterURL The URL for the remote Master
     */
    public MasterAPI(String masterURL) {

        if (masterURL.endsWith("/") == false)
        {
            masterURL += "/";
        }
        m_masterURL = masterURL;
    }

    /**
     * Signal that a task is complete
     * @param taskId A task identifier for uniquely identifying a task
     * @return APIStatus OK or NO_CONNECTION
     */
    public APIStatus taskComplete(int taskId) {
        ParameterBody contents = new ParameterBody();
        contents.addParameter("taskId", Integer.valueOf(taskId));
        // Both overloads send the same request name. This one carries taskId alone, the other adds
        // executionId.
        return X_send("taskComplete", contents);
    }

    /**
     * Signal that a task is complete
     * @param taskId A task identifier for uniquely identifying a task
     * @param executionId A execution identifier to uniquely identify an execution of a task
     * @return APIStatus OK or NO_CONNECTION
     */
    public APIStatus taskComplete(int taskId, long executionId) {
        ParameterBody contents = new ParameterBody();
        contents.addParameter("taskId", Integer.valueOf(taskId));
        contents.addParameter("executionId", Long.valueOf(executionId));
        return X_send("taskComplete", contents);
    }

    /**
     * Signal that task finished writing the iteration data
     * @return APIStatus OK or NO_CONNECTION
     */
    public APIStatus iterationDataFlushComplete() {
        // No parameters are sent. Unlike the task calls, this one carries no taskId.
        ParameterBody contents = ParameterBody.EMPTY_BODY;
        return X_send(APIConstants.ITERATION_DATA_FLUSH_COMPLETE, contents);
    }

    /**
     * Signal that a task was not run
     * @param taskId Uniquely identifier for the task
     * @return APIStatus OK or NO_CONNECTION
     */
    public APIStatus taskNotRun(int taskId)
    {
        ParameterBody contents = new ParameterBody();
        contents.addParameter("taskId", Integer.valueOf(taskId));
        return X_send("taskNotRun", contents);
    }

    /**
     * Sends a heartbeat to the agent's parent master
     * @param taskId An identifier for the task
     * @param stats Performance statistics
     * @return APIStatus Status of the heartbeat send
     */
    public APIStatus heartbeat(int taskId, AgentStats stats) {
        ParameterBody contents = new ParameterBody();
        contents.addParameter("taskId", Integer.valueOf(taskId));

        // With null stats the heartbeat still goes out, carrying only taskId.
        if (stats != null)
        {
            TaskStats taskStats = stats.getTaskStats();

            // Result kinds: 0 = passed, 1 = failed, 2 = timed out
            contents.addParameter("timestamp",  Long.valueOf(taskStats.getSampleEndTime()));
            contents.addParameter("passed",     Long.valueOf(taskStats.getTotalTransactionResults(0)));
            contents.addParameter("failed",     Long.valueOf(taskStats.getTotalTransactionResults(1)));
            contents.addParameter("timedout",   Long.valueOf(taskStats.getTotalTransactionResults(2)));
            contents.addParameter("pendingDbWrites",Long.valueOf(stats.getDbQueueSize()));
            contents.addParameter("engMemUsed", Long.valueOf(stats.getMemoryUsed()));
            contents.addParameter("engMemMax",  Long.valueOf(stats.getMemoryMax()));
            contents.addParameter("engThreadUsed",Long.valueOf(stats.getThreadsUsed()));
            contents.addParameter("engThreadMax",Long.valueOf(stats.getThreadMax()));

            contents.addParameter("sampleDuration", Long.valueOf(taskStats.getSampleDuration()));
            contents.addParameter("seqStarted",     Long.valueOf(taskStats.getSequencesStarted()));
            contents.addParameter("seqEnded",       taskStats.getSequencesEnded());

            long value;

            // Duration index 0 is passed and 1 is failed, matching the result kinds above. No
            // timed-out durations are sent.
            value = taskStats.getSequenceDurationAvg(0);
            contents.addParameter("seqDurAvgPass", Long.valueOf(value));
            value = taskStats.getSequenceDurationMin(0);
            contents.addParameter("seqDurMinPass", Long.valueOf(value));
            value = taskStats.getSequenceDurationMax(0);
            contents.addParameter("seqDurMaxPass", Long.valueOf(value));

            value = taskStats.getSequenceDurationAvg(1);
            contents.addParameter("seqDurAvgFail", Long.valueOf(value));
            value = taskStats.getSequenceDurationMin(1);
            contents.addParameter("seqDurMinFail", Long.valueOf(value));
            value = taskStats.getSequenceDurationMax(1);
            contents.addParameter("seqDurMaxFail", Long.valueOf(value));

            addTransactionDataToContents(contents, taskStats);
        }
        return X_send("taskHeartbeat", contents);

    }

    public APIStatus sendMessage(ConsoleEvent event) {
        ParameterBody contents = new ParameterBody();
        if (event instanceof TestActionConsoleEvent) {
            TestActionConsoleEvent testActionEvent = (TestActionConsoleEvent) event;
            contents.addParameter("action.id", testActionEvent.getActionResourceId());
        }

        // Sends the rendered message text, whereas sendBloatedMessage sends the masked message.
        contents.addParameter("message", event.getRenderedMessage());
        contents.addParameter("messageLevel", Integer.valueOf(event.getEventType().toInt()));

        return X_send("taskMessage", contents);

    }

    /**
     * Sends the event to the master as a task message, together with extra test information
     * such as the category, context XML, action and message details.
     */
    public APIStatus sendBloatedMessage(ConsoleEvent event) {
        ParameterBody contents = new ParameterBody();

        contents.addParameter("message", event.getMaskedMessage());
        contents.addParameter("messageLevel", Integer.valueOf(event.getEventType().toInt()));
        if (event.getCategory() != null) {
            contents.addParameter("category", event.getCategory().name());
        }

        if (event.getContextElement() != null) {
            contents.addParameter("xml", event.getContextElement().toXML());
        }

        // Optional fields are added only when present: the category, the context XML, and the test
        // and action ids for test action events.
        if (event instanceof TestActionConsoleEvent) {
            TestActionConsoleEvent testActionEvent = (TestActionConsoleEvent) event;
            contents.addParameter("action.id", testActionEvent.getActionResourceId());
            contents.addParameter("test.id", testActionEvent.getResourceId());

            // Message-specific fields are added only for events that are both a
            // MessageConsoleEvent and a TestActionConsoleEvent, since this check is nested inside
            // the one above.
            if (event instanceof MessageConsoleEvent) {
                MessageConsoleEvent messageEvent = (MessageConsoleEvent) event;
                contents.addParameter("field.action", messageEvent.getFieldActionName());
                contents.addParameter("field.path", messageEvent.getFieldPath());

                if (messageEvent.getMessagePart() != null) {
                    contents.addParameter("message.part", messageEvent.getMessagePart().name());
                }

                // Any failure while serialising the received message, such as a failed cast or
                // charset lookup, is printed and swallowed. The task message is then still sent,
                // without "a3.msg".
                try {
                    A3Message a3Message = messageEvent.getReceivedMessage(null);
                    if (a3Message != null) {
                        SimpleXMLConfig xmlConfig = (SimpleXMLConfig) a3Message.saveState(new SimpleXMLConfig(), true);
                        byte[] bytes = xmlConfig.saveToBytes(false);
                        // The saved state bytes are decoded as UTF-8 so they can travel as a
                        // string parameter.
                        contents.addParameter("a3.msg", new String(bytes, "utf-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return X_send("taskMessage", contents);
    }

    /**
     * Adds the transaction data to be sent to master during a heartbeat
     */
    private void addTransactionDataToContents(ParameterBody content, TaskStats stats)
    {
        // Each per-transaction array is sent as one string parameter made by
        // Utils.serialiseStringArray. Duration arrays use index 0 for passed and 1 for failed, as
        // for sequences.
        String transactionData;
        transactionData = Utils.serialiseStringArray(stats.getTransactionNamesAsArray());
        content.addParameter("transNameArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionStartsAsArray());
        content.addParameter("transStartedArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionPassedAsArray());
        content.addParameter("transPassedArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionFailedAsArray());
        content.addParameter("transFailedArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionTimeoutAsArray());
        content.addParameter("transTimeoutArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionDurationAvgAsArray(0));
        content.addParameter("transAvgPassArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionDurationMinAsArray(0));
        content.addParameter("transMinPassArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionDurationMaxAsArray(0));
        content.addParameter("transMaxPassArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionDurationAvgAsArray(1));
        content.addParameter("transAvgFailArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionDurationMinAsArray(1));
        content.addParameter("transMinFailArray", transactionData);

        transactionData = Utils.serialiseStringArray(stats.getTransactionDurationMaxAsArray(1));
        content.addParameter("transMaxFailArray", transactionData);
    }

    /**
     * Sends a request to the master machine; any response other than 200 or an I/O failure
     * is reported as NO_CONNECTION
     */
    private APIStatus X_send(String request, ParameterBody contents) {
        // Only exactly 200 counts as success, so other 2xx statuses also yield NO_CONNECTION.
        // Runtime exceptions thrown by Message are not caught and reach the caller.
        try {
            Message msg =  new Message(m_masterURL, request);
            int returnCode = msg.send(contents);
            if (returnCode != 200)
                { return APIStatus.NO_CONNECTION; }

        }

        catch (IOException e)
        {
            return APIStatus.NO_CONNECTION;
        }

        return APIStatus.OK;
    }

    private final String m_masterURL;
}

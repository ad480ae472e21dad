package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.LoggingActionProperties;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;

import java.util.ArrayList;

import sun.security.util.HexDumpEncoder;

/**
 * Base for actions that write a tag-expanded message to the console and optionally to a file.
 * Subclasses call initialiseLogNode, do their work, then call logMessage. getLogNode hands the
 * span out once.
 */
public abstract class AbstractTestLoggingAction extends GHTesterAction {

    private static final String LOGGING_MESSAGE = "loggingMessage";

    /**
     * Properties that control the logging action operation
     */
    private final LoggingActionProperties m_properties;

    /** The reporting status to be logged */
    protected int m_reportingStatus;

    private DefaultLogNode m_logNode;
    /**
     * Kept between logMessage and getLogNode so the span can record the final message text.
     */
    private String m_outputMessage;

    public AbstractTestLoggingAction(ActionDefinitionDescriptor descriptor, LoggingActionProperties properties, int reportingStatus) {
        super(descriptor);
        m_properties = properties;
        m_reportingStatus = reportingStatus;
    }

    protected void initialiseLogNode(Node<?> node, TestTask task) {
        if (task.isLogging()) {
            m_logNode = task.newSpan(LogType.Action, node, getDescriptor());
        }
    }

    /**
     * Write the internal message to the outputs (currently console and file -
     * message output is processed for tags at this stage.
     *
     * Updates the m_logNode with information about this log. NB actual
     * execution must be performed by a subclass, wrapped by initialiseLogNode
     * and logMessage.
     *
     * @param task
     *            TestTask current environment for logging
     * @return boolean true if successful, false if unsuccessful
     */
    protected boolean logMessage(TestTask task) {
        ConsoleEventType consoleInformationLevel = ConsoleEventType.INFORMATION;

        switch (m_properties.getRole()) {
        case WARNING_ROLE:
            consoleInformationLevel = ConsoleEventType.WARNING;
            break;
        case ERROR_ROLE:
            consoleInformationLevel = ConsoleEventType.ERROR;
            break;
        // Any role not listed logs at INFORMATION level.
        case INFO_ROLE:
        default:
            consoleInformationLevel = ConsoleEventType.INFORMATION;
            break;
        }

        return logMessage(task, consoleInformationLevel);
    }

    /**
     * Write the internal message to the outputs (currently console and file.
     * Message output is processed for tags at this stage.
     *
     * Updates the m_logNode with information about this log. NB actual
     * execution must be performed by a subclass, wrapped by initialiseLogNode
     * and logMessage.
     *
     * @param task
     *            TestTask current environment for logging
     * @param consoleInformationLevel
     *            ConsoleEventType the console output level.
     * @return boolean true if successful, false if unsuccessful
     */
    protected boolean logMessage(TestTask task, ConsoleEventType consoleInformationLevel) {

        try {
            TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(task.getContext().getTagDataStore());

            String fullPathName = String.valueOf(replacer.processTaggedString(m_properties.getOutputFilename()));

            Object value = replacer.processTaggedString(m_properties.getOutputMessage());
            // Tag expansion can yield raw bytes. These are turned into a hex dump so the console
            // and file receive readable text rather than an array's identity string.
            if (value instanceof byte[]) {
                HexDumpEncoder hde = new HexDumpEncoder();
                value = hde.encode((byte[]) value);
            }
            m_outputMessage = String.valueOf(value);

            // Runs after expansion and before anything is written, so an override can still
            // replace m_outputMessage.
            updateLoggingResults(task, m_properties);

            // first write to console
            String consoleMsg = m_outputMessage;
            writeMessageToConsole(task, consoleMsg, consoleInformationLevel);
            // then to file

            ArrayList<String> errorList = new ArrayList<String>();
            boolean writeSuccess = true;
            // An empty expanded file name means console output only, and writeSuccess stays true.
            if (fullPathName != null && !fullPathName.equals("")) { //$NON-NLS-1$
                writeSuccess = task.getContext().getFileWriter().write(fullPathName, m_outputMessage, m_properties.isAppendToFile(), m_properties.isFlush(), errorList);

                if (!writeSuccess) {
                    // Every collected error is written to the console and sets iteration status FAILED,
                    // as the other failure paths do.
                    for (String errorMessage : errorList) {
                        task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, task));
                        task.setIterationStatus(Status.FAILED);
                        if (m_logNode != null) {
                            m_logNode.setAttribute("error", errorMessage);
                        }
                    }
                }

            }

            return writeSuccess;
        } catch (TagNotFoundException e) {
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(e, this, task));
            task.setIterationStatus(Status.FAILED);
            if (m_logNode != null) {
                m_logNode.setAttribute("error", e.getMessage());
            }
            return false;
        }
    }

    /**
     * Hook allowing subclasses to override the results before logging (i.e.
     * update the output message) based on values stored in the context. Default
     * implementation does nothing.
     *
     * @param task the current test execution
     * @param properties the logging action properties
     */
    protected void updateLoggingResults(TestTask task, LoggingActionProperties properties) {
    }

    @Override
    public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
        // The message is attached as a child node only at hand-over. The span is then cleared so
        // it is returned once.
        if (m_logNode != null) {
            m_logNode.createNode(LOGGING_MESSAGE, m_outputMessage);
        }
        DefaultLogNode ret = m_logNode;
        m_logNode = null;
        return ret;
    }

    protected void writeMessageToConsole(TestTask task, String message, ConsoleEventType consoleEventType) {
        task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(consoleEventType, message, this, task));
    }
}

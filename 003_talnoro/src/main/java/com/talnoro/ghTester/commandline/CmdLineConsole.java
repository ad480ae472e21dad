/*
 * Formats console events as timestamped text tagged with a level label and prints them to standard
 * output, or to the INFO log when the process runs as a spawned engine. Both write and writeln
 * first check isReportable, then prefix the message through addLevelInfo, and then pass it to
 * doWrite or doWriteln. Those two remove the strike-through marker and send the text on through
 * displayLog.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.system.console.AbstractConsole;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.text.Format;
import java.util.function.Consumer;

/**
 * This class extends the {@link AbstractConsole} with the addition of providing implementation in terms of character based output.
 */
public class CmdLineConsole extends AbstractConsole {

    /**
     * Removed from every message by replaceAll, so it is used as a regex pattern; it holds a
     * single combining character, not a regex metacharacter.
     */
    private static String STRIKE_THROUGH_MARKER = "\u0336";

    /**
     * Read once when the class loads; only the exact property value "true" switches output to the
     * logger.
     */
    private static final boolean isRunningAsSpawnedEngine = "true".equals(System.getProperty("agent.spawned"));

    private static final Logger logger = LoggerFactory.getLogger(CmdLineConsole.class.getName());

    protected String addLevelInfo(ConsoleEvent context, String message ){
        Format dateFormat = UiDateTimeFormatterSettings.getInstance().getDateTimeMillisecondFormat();
        String datetime = "[" + dateFormat.format(context.getTimestamp()) + "] ";
        if(context.getEventType() != null ){
            // The event type takes priority, and only types other than these four fall through to
            // the category check. For example, a FAILED type prints "[Failed] " even when the
            // category is SUCCESS.
            switch (context.getEventType()) {
                case DEBUG : return datetime + "[Debug] " + message;
                case ASSERT_FAILED : return datetime + "[Assertion Failed] " + message;
                case WARNING : return datetime + "[Warning] " + message;
                case FAILED : return datetime + "[Failed] " + message;
                default:
                    switch (context.getCategory()) {
                        case SUCCESS : return datetime + "[Passed] " + message;
                        case ERROR : return datetime + "[Error] " + message;
                        case WARNING : return datetime + "[Warning] " + message;
                        default : return datetime + message;
                    }
            }
        }

        // A null event type gets only the timestamp, and the category is never consulted.
        return datetime + message;
    }

    protected void doWrite(ConsoleEvent context, String message) {
        displayLog(System.out::print, message.replaceAll(STRIKE_THROUGH_MARKER, ""));
    }

    protected void doWriteln(ConsoleEvent context, String message) {
        displayLog(System.out::println, message.replaceAll(STRIKE_THROUGH_MARKER, ""));
    }

    /**
     * When running as a spawned engine, output is sent to the logger instead of System.out.
     * @param consumer the output used when not spawned
     * @param message the message to display
     */
    private void displayLog(Consumer<String> consumer, String message) {
        if (!isRunningAsSpawnedEngine) {
            consumer.accept(message);
        } else {
            logger.log(Level.INFO, message);
        }
    }

    /**
     * Always true here, so every event is printed; a subclass can override this to filter events.
     */
    protected boolean isReportable(ConsoleEvent context) {
        return true;
    }

    @Override
    protected void write(ConsoleEvent context, String message) {
        if (isReportable(context)) {
            String formattedMessage = addLevelInfo(context, message);
            doWrite(context, formattedMessage);
        }
    }

    @Override
    protected void writeln(ConsoleEvent context, String message) {
        if (isReportable(context)) {
            String formattedMessage  = addLevelInfo(context, message);
            doWriteln(context, formattedMessage);
        }
    }
}

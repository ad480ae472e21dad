/*
 * Holds one shared java.util.logging logger for the QC run. The first setLoggingLevel call creates
 * it and attaches a rotating file handler in the temp directory. Before that call both log methods
 * do nothing and isLogging returns false; later calls only change the level, with null meaning
 * OFF. Each record is written as a timestamp, level name, thread id and message, followed by any
 * stack trace.
 */
package com.talnoro.ghTester.mercury;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class QCLogger {
    private static final String LOG_FILE_PATH = "%t/GHRunAgentRITOutput%u.log";
    private static Logger s_logger = null;


    public static void setLoggingLevel(final Level level) {

        if (s_logger == null) {
            X_initLogger( (level == null)? Level.OFF : level);
        }
        else {
            s_logger.setLevel((level == null)? Level.OFF : level);
        }
    }

    public static void log(final Level level, final String message) {
        if (s_logger != null) {
            s_logger.log(level, message);
        }
    }

    public static void log(final Level level, final String message, final Throwable throwable) {
        if (s_logger != null) {
            s_logger.log(level, message, throwable);
        }
    }

    /**
     * True only once the logger exists, whatever its level and whether or not a file handler was
     * attached.
     */
    public static boolean isLogging() {
        if (s_logger != null) {
            return true;
        }
        return false;
    }

    // PRIVATE

    private static void X_initLogger(final Level level) {
        s_logger = Logger.getLogger("QC.exec.log");

        addLoggerHandler(s_logger,LOG_FILE_PATH);

        s_logger.setLevel(level);
    }

    private static void  addLoggerHandler(final Logger logger, final String pattern) {

        FileHandler fh = null;
        try {
            // %t is the temp directory and %u a uniqueness number; files rotate at 5,000,000 bytes
            // across 10 generations and are appended to, not replaced.
            fh = new FileHandler(pattern, 5000000, 10,true);
        }
        catch (final Throwable e)  {
            // A failure is only printed, which leaves the logger without this handler while
            // s_logger stays set.
            e.printStackTrace();
        }

        if(fh != null) {
            fh.setLevel(Level.ALL);
            fh.setFormatter(new QCLoggerFormatter());
            logger.addHandler(fh);
        }
    }

    //INNER-CLASS
    private static class QCLoggerFormatter extends Formatter {

        private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");


        @Override
        public String format(final LogRecord record) {
            String msg = String.format("%s(%s)(%d): %s\n"
                    ,dateFormat.format(record.getMillis())
                    ,record.getLevel().getName()
                    ,record.getThreadID()
                    ,record.getMessage()
                    );
            // The stack trace, when present, is printed into a StringWriter and appended after the
            // message line.
            if(record.getThrown() != null) {
                final StringWriter sw = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(sw));
                msg += sw.toString();
            }

            return msg;
        }
    }
}

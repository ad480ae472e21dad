package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaWarningHandler;
import com.ibm.rational.rit.spi.common.util.Log;
import com.ibm.rational.rit.spi.common.util.Preferences;
import com.ibm.rational.rit.spi.common.util.UserFeedback;
import com.ibm.rational.rit.spi.schema.SchemaContext;
import com.ibm.rational.rit.spibridge.common.DelegatingLog;

import java.net.URI;
import java.util.logging.Logger;

/**
 * A simple schema context that reports all messages to a schema warning handler as info, warnings or errors.
 */
public final class SpiSchemaLog implements SchemaContext {

    private final Schema schema;
    private final SchemaWarningHandler handler;
    private final URI uri;
    private final Log log = new DelegatingLog(Logger.getLogger(SpiSchemaLog.class.getName()));

    /**
     * Construct a basic SPI Schema Log.
     *
     * @param schema
     *            The schema to add messages to.
     * @param handler
     *            A mechanism for showing information to the user.
     */
    public SpiSchemaLog(Schema schema, SchemaWarningHandler handler) {
        this.schema = schema;
        // With no URI, feedback messages use the schema name as their location.
        this.uri = null;
        this.handler = handler;
    }

    /**
     * Construct a basic SPI Schema Log.
     *
     * @param schema
     *            The schema to add messages to.
     * @param handler
     *            A mechanism for showing information to the user.
     * @param uri
     *            The URI of the source material that is being processed.
     */
    public SpiSchemaLog(Schema schema, URI uri, SchemaWarningHandler handler) {
        this.schema = schema;
        this.uri = uri;
        this.handler = handler;
    }

    @Override
    public Preferences getPreferences() {
        // A fresh Preferences with no overrides on every call.
        return new Preferences() {
        };
    }

    @Override
    public Log getLog() {
        return log;
    }

    @Override
    public UserFeedback getUserFeedback() {
        // A new feedback object each call, so its location reflects the schema name at the time of
        // this call; later renames are not seen by it.
        return new SpiSchemaLogUserFeedback();
    }

    @Override
    public boolean isCanceled() {
        // Providers polling this see the same flag that refreshSchema checks before building.
        return handler.isCanceled();
    }


    private class SpiSchemaLogUserFeedback implements UserFeedback {

        private String location;

        private SpiSchemaLogUserFeedback() {
            // if a URI has been provided use it to provide sufficient detail
            // otherwise fall back to schema name
            location = schema.getName();
            if (uri != null) {
                location = uri.toString();
            }
        }

        @Override
        public void addInfo(String message) {
            // Each message goes both to the Java logger and to the warning handler.
            log.logInformation(message);
            addFeedback(Level.INFO, message, null);
        }

        @Override
        public void addWarning(String message) {
            log.logWarning(message);
            addFeedback(Level.WARNING, message, null);
        }

        @Override
        public void addError(String message, Throwable th) {
            log.logError(th, message);
            addFeedback(Level.ERROR, message, th);
        }

        @Override
        public void addFeedback(Level level, String message, Throwable th) {
            // Any level other than INFO or WARNING, including null, is reported as an error.
            if (level == Level.INFO) {
                // SPI just adds all messages using the source URI as the message location
                handler.addInfo(location, message);
            } else if (level == Level.WARNING) {
                // SPI just adds all messages using the source URI as the message location
                handler.addWarning(location, message);
            } else {
                // SPI just adds all messages using the source URI as the message location
                handler.addError(location, message, th);
            }
        }
    }
}

/*
 * Turns a probe message into a console event: origin and message are joined with " - ", and the
 * level chooses the error, warning or info event, each with its own localized format.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;

import java.text.MessageFormat;

public class ProbeConsoleMessageFactory {
    public static ConsoleEvent create(String origin, String message, int messageLevel) {
        // For origin "probe1" and message "down", msg is "probe1 - down" before formatting.
        String msg = origin + " - " + message;
        ConsoleEvent ce;
        // level 0 is an error, 1 a warning, anything else information
        switch (messageLevel) {
        case 0:
            ce = ConsoleEventFactory.error(MessageFormat.format(GHMessages.ProbeConsoleMessageFactory_probeErr, msg));
            break;
        case 1:
            ce = ConsoleEventFactory.warn(MessageFormat.format(GHMessages.ProbeConsoleMessageFactory_probeWarning, msg));
            break;
        default:
            ce = ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProbeConsoleMessageFactory_probeInfo, msg));
            break;
        }
        return ce;
    }
}

/*
 * Collects console events in arrival order and exposes them as one block of text under
 * TEST/MESSAGE_SWITCH/CONSOLE_TXT. Each line is a bracketed timestamp followed by the rendered
 * message. Callers append with add and empty the log with clear, and getValue rebuilds the whole
 * text on every call.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.tags.system.SystemVariable;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;

import java.util.ArrayList;
import java.util.List;

public class TestMessageSwitchConsoleTxtVariable extends SystemVariable {
    /** The external ID of this variable */
    public static final String ID = "TEST/MESSAGE_SWITCH/CONSOLE_TXT"; //$NON-NLS-1$

    private final List<ConsoleEvent> events = new ArrayList<>();

    public TestMessageSwitchConsoleTxtVariable() {
        super(ID, GHMessages.TestMessageSwitchConsoleTxtVariable_tootlip);
    }

    @Override
    public String getValue() {
        final StringBuilder sb = new StringBuilder();
        for(final ConsoleEvent e : events) {
            // Putting the newline before every entry except the first leaves no trailing newline;
            // with no events the result is an empty string.
            if(sb.length() != 0){
                sb.append('\n');
            }
            sb.append(eventToString(e));
        }

        return sb.toString();
    }
    
    public void clear(){
        events.clear();
    }

    public void add(ConsoleEvent event) {
        events.add(event);
    }
    
    private String eventToString(final ConsoleEvent e) {
        StringBuilder sb = new StringBuilder();
        sb.append("["); //$NON-NLS-1$
        // The shared UI millisecond date-time format is looked up again for every event rather
        // than cached.
        sb.append(UiDateTimeFormatterSettings.getInstance().getDateTimeMillisecondFormat().format(e.getTimestamp()));
        sb.append("] "); //$NON-NLS-1$
        sb.append(e.getRenderedMessage());

        return sb.toString();
    }

}

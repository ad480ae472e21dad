/*
 * A console event for a log entry that no rule matched. It keeps the entry and its action
 * definition, so the console can offer one quick fix that builds on that entry. The usual action
 * prefix is suppressed.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.filemonitor.config.MonitorLogFileDefinition;
import com.talnoro.ghTester.filemonitor.engine.event.Event;
import com.talnoro.ghTester.filemonitor.gui.swing.AppendWatchLogFileActionAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.google.common.base.Function;

import java.util.Date;

import javax.swing.Action;

public class MonitorLogFileConsoleEvent extends TestActionConsoleEvent {
    private final Event<LogEntry> m_logEntry;
    private final MonitorLogFileDefinition m_actionDefinition;
    
    public MonitorLogFileConsoleEvent(Function<ConsoleEvent, String> prefixRenderer, Date timestamp, ConsoleEventType type, String message, MonitorLogFileDefinition actionDefinition, String sourceResourceId, Event<LogEntry> logEntry){
        super(prefixRenderer, timestamp, type, message, actionDefinition, sourceResourceId);
        m_logEntry = logEntry;
        m_actionDefinition = actionDefinition;
    }
   
    @Override
    public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
        // The quick fix receives the workspace, this event's resource id, the definition and the
        // original entry event rather than only its text.
        return new Action[] { new AppendWatchLogFileActionAction(workspace, getResourceId(), m_actionDefinition, m_logEntry) };
    }
    
    
    @Override
    protected boolean hasPrefix() {
        // Returning false makes the console show the message without the prefix from
        // `PREFIX_RENDERER`.
        return false;
    }
    

    
}

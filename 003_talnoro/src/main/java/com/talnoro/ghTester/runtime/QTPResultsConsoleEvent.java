/*
 * Console event that points at a saved QTP results path. The path is stored, written as the path
 * attribute of a qtpresult element, read back by the deserialiser, and opened by the event's only
 * action.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.QTPResultsActionAction;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.google.common.base.Function;

import java.util.Date;

import javax.swing.Action;

import nu.xom.Attribute;
import nu.xom.Element;

public class QTPResultsConsoleEvent extends TestActionConsoleEvent {

    public static final String QTP_ELEMENT_NAME = "qtpresult"; //$NON-NLS-1$
    private final String m_resultsPath;

    static final ConsoleEventFactory.ConsoleEventDeserialiser QTP_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser() {
        @Override
        public ConsoleEvent deserialize(Element element, ConsoleEventDeserialiseContext context) {
            // Restored events use IDENTITY_RENDERER; the results path comes from readResultPath on
            // the element, and the other fields come from the time, level, text and context.
            return new QTPResultsConsoleEvent(
                            IDENTITY_RENDERER,
                            ConsoleEventFactory.readTime(element),
                            ConsoleEventFactory.readLevel(element),
                            ConsoleEventFactory.readText(element),
                            context.getDescriptor(),
                            context.getTestResourceID(),
                            ConsoleEventFactory.readResultPath(element));
        }
    };

    public QTPResultsConsoleEvent(Function<ConsoleEvent, String> renderer,
            Date timestamp, ConsoleEventType level, String message,
            ActionDefinitionDescriptor descriptor, String resource, String resultsPath) {
        super(renderer, timestamp, level, message, descriptor, resource);
        m_resultsPath = resultsPath;
    }

    @Override
    public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
        // The only quick fix is the default action, so both routes open the same results path.
        return new Action[] {getConsoleDefaultAction(window, workspace) };
    }

    @Override
    public Action getConsoleDefaultAction(IWorkbenchWindow window, GHTesterWorkspace workspace) {
        // Each call creates a new action from the stored path, the window and the workspace.
        return new QTPResultsActionAction(m_resultsPath, window, workspace);
    }

    @Override
    public Element getContextElement() {
        Element qtpResult = new Element(QTP_ELEMENT_NAME);
        // The context element carries only the results path and stores no other field.
        qtpResult.addAttribute(new Attribute("path", m_resultsPath));
        return qtpResult;
    }
}

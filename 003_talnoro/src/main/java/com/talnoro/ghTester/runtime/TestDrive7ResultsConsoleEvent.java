/*
 * Console event that carries a connection id and a result id and turns them into an action that
 * opens those results. Its default action and its single quick-fix action are both a
 * TestDrive7ResultsAction built from the two ids. getContextElement writes the ids as attributes
 * of a td7result element. TD7_DESERIALISER rebuilds the event by reading the ids back through
 * ConsoleEventFactory helpers.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.TestDrive7ResultsAction;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.google.common.base.Function;

import java.util.Date;

import javax.swing.Action;

import nu.xom.Attribute;
import nu.xom.Element;

public class TestDrive7ResultsConsoleEvent extends TestActionConsoleEvent {

	public static final String TD7_ELEMENT_NAME = "td7result";
	
	final private String connectionId, resultId;

	
	/**
	 * A rebuilt event always gets IDENTITY_RENDERER rather than the renderer it was created with.
	 * Its descriptor and resource id come from the deserialise context, not from the element.
	 */
	final static ConsoleEventFactory.ConsoleEventDeserialiser TD7_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser() {
		
		@Override
		public ConsoleEvent deserialize(final Element element, final ConsoleEventDeserialiseContext context) {
			return new TestDrive7ResultsConsoleEvent(
					ConsoleEvent.IDENTITY_RENDERER, 
					ConsoleEventFactory.readTime(element),
					ConsoleEventFactory.readLevel(element),
					ConsoleEventFactory.readText(element),
					context.getDescriptor(),
					context.getTestResourceID(),
					ConsoleEventFactory.readConnectionId(element),
					ConsoleEventFactory.readResultId(element));
			
		}
	};
	
	public TestDrive7ResultsConsoleEvent(Function<ConsoleEvent, String> renderer, Date timestamp, ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String resource, String connectionId, String resultId) {
		super(renderer, timestamp, level, message, descriptor, resource);
		this.connectionId = connectionId;
		this.resultId = resultId;
	}
	
	@Override
	public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
		// Each call returns a one-element array with a new default action, so the quick fix and
		// the default action do the same thing.
		return new Action[ ] { getConsoleDefaultAction(window, workspace) };
	}
	
	@Override
	public Action getConsoleDefaultAction(IWorkbenchWindow window, GHTesterWorkspace workspace) {
		return new TestDrive7ResultsAction(this.connectionId, this.resultId, window);
	}

	@Override
	public Element getContextElement() {
		// The attribute names "connectionId" and "resultId" written here must stay in step with
		// what the readers in the deserialiser expect.
		Element td7Result = new Element(TestDrive7ResultsConsoleEvent.TD7_ELEMENT_NAME);
		td7Result.addAttribute(new Attribute("connectionId", this.connectionId));
		td7Result.addAttribute(new Attribute("resultId", this.resultId));
		return td7Result;
	}	
}

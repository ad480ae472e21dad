/*
 * Configures a switch that waits on events from a behavioural entity, named by an event source and
 * a callback name, rather than on transport messages. appendDefinitionActions always fails with a
 * compile error. The working path is appendAcceptorActions, which validates the settings, acquires
 * a ConfiguredBehaviour, registers a QueueInitialiser and adds an acceptor reading the queue
 * stored under the switch ID plus "_queue". For each received event, appendStubActions stores it
 * under the switch ID and appends the cases. The lifecycle/onStop pair instead synthesises an
 * event during tear-down and runs the cases there.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.config.Config;
import com.talnoro.ghTester.behaviour.ConfiguredBehaviour;
import com.talnoro.ghTester.behaviour.ConfiguredBehaviourRegistry;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.BehaviourEventAcceptorAction;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang.StringUtils;

public class EventSwitchActionDefinition extends SwitchActionDefinition {
	private static final long serialVersionUID = -7722213726659207923L;

	/**
	 * Config keys used by saveActionState and restoreActionState for the event source and callback
	 * name.
	 */
	private final static String EVENT_SOURCE_CONFIG_NAME = "evtSource";

	public static final String DEFINITION_TYPE = "event_switch_action";
	private static final String EVENT_CALLBACK_CONFIG_NAME = "evtCallback";

	/**
	 * Both stay null until set or restored; null values are not written on save.
	 */
	private String m_eventSource;
	private String m_callbackName;

	public EventSwitchActionDefinition(Project project) {
		super(project);
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		// Only the error text depends on whether the containing test is a stub; the method returns
		// false in either case.
		if (getContainingTest() instanceof StubDefinition) {
			context.addCompileError(this, GHMessages.EventSwitchActionDefinition_eventSwitchesAreNonSupported);
		} else {
			context.addCompileError(this, GHMessages.EventSwitchActionDefinition_eventSwitchesOnlySupportInStubs);
		}
		return false;
	}

	private String getQueueVariableName() {
		// For a switch with ID "sw1" this yields "sw1_queue". The initialiser, the acceptor action
		// and the tear-down check all use this same variable name.
		return getID() + "_queue";
	}

	/**
	 * Non-static, so its actions call the outer definition's getters at execution time rather than
	 * copying the source and callback when compiled.
	 */
	private class QueueInitialiser implements CompileContext.InitialisationContributor {
		private final ConfiguredBehaviour m_cb;

		private QueueInitialiser(ConfiguredBehaviour cb) {
			m_cb = cb;
		}

		@Override
		public boolean appendInitialiseActions(Node<Action> initialiseNode, CompileContext cxt) {
			initialiseNode.addNode(new GHTesterAction() {

				@Override
				public TaskControl execute(TestTask task, Node<Action> subActions) {
					// A null queue writes an error to the console, marks the iteration FAILED and
					// returns BREAK.
					BlockingQueue<A3Message> queue = m_cb.addEventQueue(getEventSource(), getCallbackName());
					if (queue == null) {
						task.getContext().getConsoleWriter().writeToConsole(
								ConsoleEventFactory.error("Unable to create a queue for " + getEventSource() + " - " + getCallbackName()));
						task.setIterationStatus(Status.FAILED);
						return TaskControl.BREAK;
					}
					// Stores the queue under the shared variable name, where the acceptor action
					// built in appendAcceptorActions looks for it.
					task.getContext().setVariableValue(getQueueVariableName(), queue);
					return TaskControl.NEXT_ACTION;
				}
				public String toString() {
					return "AddQueue " + getEventSource() + " : " + getCallbackName();
				};
			});
			return true;
		}

		@Override
		public boolean appendTearDownActions(Node<Action> tearDownNode, CompileContext cxt) {
			
			if (behaviourActionsExecutedInTearDown()) {

				tearDownNode.addNode(new GHTesterAction() {

					@Override
					public TaskControl execute(TestTask task, Node<Action> subActions) {
						
						// The synthetic event has empty header and body messages, the name
						// "Event", the callback name as its meta type, and a "timestamp" header
						// field in epoch milliseconds.
						A3Message event = new A3Message(new DefaultMessage(), new DefaultMessage());
						event.setName("Event");
						event.setMetaType(getCallbackName());
						event.getHeader().add(new MessageField("timestamp", System.currentTimeMillis()));

						// Stored under the switch ID, the same variable appendStubActions uses for
						// a received message, so the cases read it the same way.
						task.getContext().setVariableValue(EventSwitchActionDefinition.this.getID(), event);
						
						return TaskControl.NEXT_ACTION;
					}

					public String toString() {
						return "SetBehaviourEvent " + getEventSource() + " : " + getCallbackName();
					}
				});
				
				// The tear-down result depends on whether the cases compile.
				return appendCases(tearDownNode, cxt);
			} else {
				tearDownNode.addNode(new GHTesterAction() {

					@Override
					public TaskControl execute(TestTask task, Node<Action> subActions) {
						// The queue is removed only when the initialise step managed to store one
						// under the variable.
						if (task.getContext().getVariableValue(getQueueVariableName()) != null) {
							m_cb.removeEventQueue(getEventSource(), getCallbackName());
						}
						return TaskControl.NEXT_ACTION;
					}

					public String toString() {
						return "RemoveQueue " + getEventSource() + " : " + getCallbackName();
					};
				});

				return true;
			}
		}
	}

	@Override
	public boolean appendAcceptorActions(Node<Action> parent, CompileContext context, Transport transport, TransportContext transportContext) {
		try {
			// The checks run in order: ID not already in use, then blank source, type and
			// callback, then a configured behaviour. Any exception becomes a compile error with
			// its stack trace printed, and the method returns false.
			assertIDUnused(context);

			if (StringUtils.isBlank(getEventSource())) {
				throw new GHException("Behavioural instance isn't defined.");
			}			
			if (StringUtils.isBlank(getFormatterID())) {
				throw new GHException("Behavioural type isn't defined.");
			}
			if (StringUtils.isBlank(getCallbackName())) {
				throw new GHException("Behavioural callback method isn't defined.");
			}
			ConfiguredBehaviour cb = getConfiguredBehaviour(context);
			// getConfiguredBehaviour returns null when there is no parent execution context or no
			// registry in its root context.
			if (cb == null) {
				throw new IllegalStateException("Unable to acquire a configured behaviour for " + context.getTestDefinition().getID());
			}			

			// The initialiser is registered before the acceptor is added, and it supplies the
			// queue variable that the acceptor reads.
			context.addInitialisationContributor(new QueueInitialiser(cb));

			BehaviourEventAcceptorAction sub = new BehaviourEventAcceptorAction(getID(), getQueueVariableName());
			parent.addNode(sub);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			context.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
			return false;
		}
	}

	protected ConfiguredBehaviour getConfiguredBehaviour(CompileContext context) {
		Context exec = context.getParentExecutionContext();
		if (exec == null) {
			return null;
		}
		// The registry is looked up by class in the root execution context, and the behaviour is
		// acquired under the test definition's ID.
		ConfiguredBehaviourRegistry reg = exec.getRootContext().get(ConfiguredBehaviourRegistry.class);
		if (reg == null) {
			return null;
		} else {
			return reg.acquire(context.getTestDefinition().getID());
		}
	}

	@Override
	public boolean appendStubActions(final Node<Action> parent, CompileContext context, final A3Message receivedMessage) {
		
	    // For lifecycle/onStop nothing is added per event, because the cases are compiled into
	    // tear-down instead.
	    if (behaviourActionsExecutedInTearDown()) {
	        return true;
	    } else {
    		parent.addNode(new GHTesterAction() {
    
    			@Override
    			public TaskControl execute(TestTask task, Node<Action> subActions) {
    				// The message given to this compile call is captured by the action and written
    				// under the switch ID each time the action runs.
    				task.getContext().setVariableValue(EventSwitchActionDefinition.this.getID(), receivedMessage);
    				return TaskControl.NEXT_ACTION;
    			}
    
    		});
    		return appendCases(parent, context);
	    }
	}

	@Override
	public String getDisplayDescription() {
		return "Configure a source to wait for an event from a behavioural entity.";
	}

	@Override
	public String getDisplayType() {
		return "Event Switch";
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/switchaction.gif";
	}

	@Override
	public String getXSLFilename() {
		return null;
	}

	@Override
	public String getGroupName() {
		return GROUP_NAME_GENERAL;
	}

	@Override
	public EditableResource create(Project project) {
		return new EventSwitchActionDefinition(project);
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public EventSwitchActionDefinitionEditor getResourceViewer() {
		return new EventSwitchActionDefinitionEditor(this);
	}

	@Override
	protected void saveActionState(Config config) {
		super.saveActionState(config);

		// Null fields are skipped, so restoreActionState reads them back as null through its
		// default.
		if (this.m_callbackName != null) {
			config.set(EVENT_CALLBACK_CONFIG_NAME, this.m_callbackName);
		}

		if (this.m_eventSource != null) {
			config.set(EVENT_SOURCE_CONFIG_NAME, this.m_eventSource);
		}
	}

	@Override
	public Config getSubscriberConfig() {
		// Puts the callback name under "defaultRoot", the key that CaseMessageActionEditor reads
		// to choose a schema's default root.
		Config subscriberState = super.getSubscriberConfig();
		if (subscriberState != null) {
			subscriberState.set("defaultRoot", m_callbackName);
		}
		return subscriberState;
	}

	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		super.restoreActionState(config, context);

		// A missing key restores as null.
		this.m_eventSource = config.getString(EVENT_SOURCE_CONFIG_NAME, null);
		this.m_callbackName = config.getString(EVENT_CALLBACK_CONFIG_NAME, null);
	}

	public String getEventSource() {
		return this.m_eventSource;
	}

	public void setEventSource(String source) {
		this.m_eventSource = source;
	}

	public String getCallbackName() {
		return this.m_callbackName;
	}

	public void setCallbackName(String name) {
		this.m_callbackName = name;
	}

	@Override
	public String generateTechnicalDescription() {
		// With source "lifecycle" and callback "onStop" this gives "Process events from
		// lifecycle.onStop"; unset values appear as "null".
		return "Process events from " + getEventSource() + "." + getCallbackName();
	}

	@Override
	public Transport getStubTransport(CompileContext context) {
		// Uses the "Behaviour" transport registered for the compile environment. If the lookup
		// throws, a compile error is recorded and null is returned.
		TransportManager transportManager = getProject().getTransportManager(context.getEnvironmentID());

		try {
			return transportManager.getInstance("Behaviour"); //$NON-NLS-1$
		} catch (TransportManagerException e) {
			context.addCompileError(this, GHMessages.EventSwitchActionDefinition_behaviourTransportNotRegistered, e);

		}
		return null;
	}

	@Override
	public String getLogType() {
		return "eventSource";  //$NON-NLS-1$
	}
	
    @Override
    public boolean isUserCreatable() {
        return false;
    }
    
    /**
     * Lifecycle.onStop events are handled in tear-down rather than through the
     * event queue.
     */
    private boolean behaviourActionsExecutedInTearDown() {
    	// Both values must match exactly and case-sensitively; a null source or callback gives
    	// false.
    	if ("lifecycle".equals(getEventSource()) && "onStop".equals(getCallbackName())) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
}

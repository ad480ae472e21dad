/*
 * Console event that records a stored procedure's received parameters so they can be shown, tagged
 * and compared like a message. The public constructor turns the received parameter tree into a
 * Function of Project that builds an A3Message when applied. That message has one string field in
 * its header and one body field per child parameter. Events read back from XML instead load the
 * stored message through MessageConsoleEvent and pass it through RowNameClearingFunction.
 * Quick-fix and default console actions are delegated to a DefaultConsoleActionsProvider built
 * over this event.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ComparatorConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleActionsProvider;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventDeserialiseContext;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.MessageConsoleEvent;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.DefaultConsoleActionsProvider;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.util.Date;

import javax.swing.Action;

import nu.xom.Element;

public class StoredProcedureConsoleEvent extends ComparatorConsoleEvent<StoredProcedureActionDefinition> {

	/**
	 * Element name returned by getContextElement.
	 */
	public static final String SQL_STORE_PROC_ELEMENT_NAME = "sql_storeproc";
	public static final ConsoleEventFactory.ConsoleEventDeserialiser SQL_STORE_PROC_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser() {

		@Override
		public ConsoleEvent deserialize(Element con, ConsoleEventDeserialiseContext context) {
			// clear the internal array iteration names as these will have been introduced by the serialisation
			// of the DB stored procedure parameter messages
			Function<Project, A3Message> clearArrayNames = Functions.compose(new RowNameClearingFunction(), MessageConsoleEvent.getProjectToA3MessageFunction(context.getResolveUri()));
			// Guava's compose applies the loading function first and the Row-name clearing second.
			// Time, level and text are read from the element, and IDENTITY_RENDERER is used as the
			// renderer.
			return new StoredProcedureConsoleEvent(clearArrayNames, MessageConsoleEvent.getProjectToTagDataStoreFunction(context.getResolveUri()), IDENTITY_RENDERER, ConsoleEventFactory.readTime(con), ConsoleEventFactory.readLevel(con), ConsoleEventFactory.readText(con), context.getDescriptor(), context.getTestResourceID());

		}
	};
	private final ConsoleActionsProvider m_consoleActionsProvider;

	public StoredProcedureConsoleEvent(MessageFieldNode received, final TagDataStore tds, Function<ConsoleEvent, String> render, Date timestamp, ConsoleEventType level, final String message, ActionDefinitionDescriptor descriptor, String resource) {
		// The tag data store is fixed at construction, so the wrapping function ignores its
		// Project argument.
		this(X_getA3Message(received), new Function<Project, TagDataStore>() {
			@Override
			public TagDataStore apply(final Project from) {
				return tds;
			}
		}, render, timestamp, level, message, descriptor, resource);
	}

	/**
	 * 
	 * Use by StoredProcedureConsoleEvent to make recieved MessageFieldNode available later
	 */
	private StoredProcedureConsoleEvent(Function<Project, A3Message> a3, Function<Project, TagDataStore> tds, Function<ConsoleEvent, String> render, Date timestamp, ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String resource) {
		// The message and tag-store functions are passed on unapplied, so no conversion happens
		// while the event is being constructed.
		super(render, timestamp, level, message, descriptor, resource, null, a3, null, tds, Parts.BODY, TypeAction.NAME);
		// This event fills all three roles the actions provider is given.
		m_consoleActionsProvider = new DefaultConsoleActionsProvider(this, this, this);
	}

	private static Function<Project, A3Message> X_getA3Message(final MessageFieldNode received) {
		Function<Project, A3Message> a3Message = new Function<Project, A3Message>() {

			@Override
			public A3Message apply(Project from) {
				return getA3MessageFromRecievedBody(received);

			}
		};
		return a3Message;
	}

	/**
	 * Converts a recieved MessageFieldNode into a A3Message so that GH can provide its tagging and validating
	 * support.
	 * 
	 * @param received
	 *            the received node
	 * @return A3Message representing the recieved nodes, not null
	 */
	public static A3Message getA3MessageFromRecievedBody(MessageFieldNode received) {
		A3Message message = new A3Message();
		Message header = new DefaultMessage();
		// The header always holds a single string-typed field built from empty strings.
		MessageField stringField = new MessageField("", "", NativeTypes.STRING.getInstance().getType());

		header.add(stringField);
		message.setHeader(header);

		Message body = new DefaultMessage();
		MessageField bodyField;
		try {
			// Each child parameter becomes one body field, in child order; for example, a node
			// with three children gives a three-field body.
			for (MessageFieldNode param : received.getChildren()) {
				bodyField = MessageFieldConversionUtils.createMessageField(param);
				body.add(bodyField);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body.add(new MessageField("", "", NativeTypes.STRING.getInstance().getType()));
		}
		message.setBody(body);

		return message;
	}

	@Override
	public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
		return m_consoleActionsProvider.getSupportedQuickFixActions(window, workspace);
	}

	@Override
	public Action getConsoleDefaultAction(IWorkbenchWindow window, GHTesterWorkspace workspace) {
		return m_consoleActionsProvider.getConsoleDefaultAction(window, workspace);
	}

	@Override
	public Element getContextElement() {
		// A new element is created on every call.
		return new Element(SQL_STORE_PROC_ELEMENT_NAME);
	}

}

/*
 * Wraps an SQL query step's console output so a user can compare the received rows with the
 * expected message and fix mismatches. A live run builds the event from a fixed result set. An
 * event read back from a saved element instead gets its message and tags through functions of the
 * project. getReceivedMessage prefers the result set and falls back to the superclass otherwise.
 * Quick fixes and the default action are delegated to an inner provider bound to this event.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorWindowBuilder;
import com.talnoro.ghTester.gui.messagecomparison.ShowComparatorWindowAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.FieldUpdateConsoleAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenActionAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.sql.messagecomparison.SQLOverwriteExpectedMessageAction;
import com.talnoro.ghTester.resources.sql.messagecomparison.SQLRepairCommandFactory;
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
import com.google.common.base.Function;

import java.util.Date;

import javax.swing.Action;

import nu.xom.Element;

public class SQLQueryConsoleEvent extends ComparatorConsoleEvent<SQLQueryActionDefinition> {
    public static final String SQL_QUERY_ELEMENT_NAME = "sql_query";
    /**
     * Rebuilds an event from its saved element. The message and tag functions are resolved from
     * the context's resolve URI, and the event gets no result set.
     */
    public static final ConsoleEventFactory.ConsoleEventDeserialiser SQL_QUERY_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser() {

        @Override
        public ConsoleEvent deserialize(Element element, ConsoleEventDeserialiseContext context) {
            String uri = context.getResolveUri();
            return new SQLQueryConsoleEvent(MessageConsoleEvent.getProjectToA3MessageFunction(uri),
                    MessageConsoleEvent.getProjectToTagDataStoreFunction(uri),
                    IDENTITY_RENDERER,
                    ConsoleEventFactory.readTime(element),
                    ConsoleEventFactory.readLevel(element),
                    ConsoleEventFactory.readText(element),
                    context.getDescriptor(),
                    context.getTestResourceID());
        }
    };

    /**
     * Null for events read back by the deserialiser; getReceivedMessage then asks the superclass
     * instead.
     */
    private final FixedResultSet m_fixedRSOfRetrieval;

    private final ConsoleActionsProvider m_consoleActionProvider;

    /**
     * Live-run constructor: the message function is null, because the received message comes from
     * the result set.
     */
    public SQLQueryConsoleEvent(FixedResultSet fixedRSOfRetrieval, Function<? super Project, TagDataStore> tdsFunc, Function<ConsoleEvent, String> renderer, Date timestamp, ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String resource) {
        this(fixedRSOfRetrieval, null, tdsFunc, renderer, timestamp, level, message, descriptor, resource);
    }

    /**
     * Overload picked by the deserialiser, told apart from the public one by its first parameter
     * type; here the result set is null.
     */
    private SQLQueryConsoleEvent(Function<Project, A3Message> a3Message, Function<? super Project, TagDataStore> savedTags, Function<ConsoleEvent, String> renderer, Date timestamp, ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String resource) {
        this(null, a3Message, savedTags, renderer, timestamp, level, message, descriptor, resource);
    }

    private SQLQueryConsoleEvent(FixedResultSet fixedRSOfRetrieval, Function<? super Project, A3Message> a3Message, Function<? super Project, TagDataStore> savedTags, Function<ConsoleEvent, String> renderer, Date timestamp, ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String resource) {
        super(renderer, timestamp, level, message, descriptor, resource, null, a3Message, null, savedTags, Parts.BODY, TypeAction.NAME);
        m_fixedRSOfRetrieval = fixedRSOfRetrieval;
        // Created last, after the fields are set. As an inner class it keeps a reference to this
        // event for building actions.
        m_consoleActionProvider = new SqlActionProvider();
    }

    @Override
    public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
        // Delegates so the SQL-specific action list below is what the console offers.
        return m_consoleActionProvider.getSupportedQuickFixActions(window, workspace);
    }

	@Override
	public Action getConsoleDefaultAction(IWorkbenchWindow window,
			GHTesterWorkspace workspace) {
		return m_consoleActionProvider.getConsoleDefaultAction(window, workspace);
	}
    
    private class SqlActionProvider extends DefaultConsoleActionsProvider {

        public SqlActionProvider() {
            // This event is passed for all three constructor arguments of the default provider.
            super(SQLQueryConsoleEvent.this, SQLQueryConsoleEvent.this, SQLQueryConsoleEvent.this);
        }

        @Override
        public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
            // Each action goes in at a fixed index, so the console sees them in this order.
            Action[] actions = new Action[9];
            actions[0] = new OpenActionAction(getEvt(), window, workspace.getProject());
            // The comparator window takes this event's data source for the project and a deep link
            // to it. An SQL repair factory is attached so the window can apply fixes to this
            // event.
            actions[1] = new ShowComparatorWindowAction(new ComparatorWindowBuilder(SQLQueryConsoleEvent.this.getComparatorDataSourceProvider(workspace.getProject()), window, workspace, getEvt().createDeepLink(workspace), SQLQueryConsoleEvent.this).setRepairCommandFactory(new SQLRepairCommandFactory(workspace, window, SQLQueryConsoleEvent.this)));
            // The field actions below share one field update context, and each has setEnableState
            // applied to it before being stored.
            actions[3] = FieldUpdateConsoleAction.newSQLOverwriteExpectedFieldAction(getFieldUpdateContext(), window, workspace.getProject()).setEnableState();
            actions[4] = FieldUpdateConsoleAction.newReplaceEqualityWithRegexFieldAction(getFieldUpdateContext(), window, workspace.getProject()).setEnableState();
            actions[5] = FieldUpdateConsoleAction.newReplaceEqualityWithRegexFieldActionCache(getFieldUpdateContext(), window, workspace.getProject()).setEnableState();
            actions[6] = FieldUpdateConsoleAction.newDisableValidationFieldAction(getFieldUpdateContext(), window, workspace.getProject()).setEnableState();
            actions[7] = FieldUpdateConsoleAction.newDisableValidationFieldActionCache(getFieldUpdateContext(), window, workspace.getProject()).setEnableState();
            actions[8] = new SQLOverwriteExpectedMessageAction(getFieldUpdateContext(), window, workspace.getProject()).setEnableState();
            return actions;
        }
    }

    @Override
    public Element getContextElement() {
        // Uses SQL_QUERY_ELEMENT_NAME, the same name the deserialiser above belongs to.
        return new Element(SQL_QUERY_ELEMENT_NAME);
    }

    @Override
    public A3Message getReceivedMessage(Project project) {
        A3Message a3;
        // A result set, when present, wins over the superclass's project-based message function.
        if (m_fixedRSOfRetrieval != null) {
            a3 = SQLActionUtils.getA3Message(m_fixedRSOfRetrieval);
        } else {
            a3 = super.getReceivedMessage(project);
        }
        if (a3 != null) {
            // Returns a new A3Message holding the source's header and body, not the source object
            // itself.
            return new A3Message(a3.getHeader(), a3.getBody());
        }
        // Null when neither source yields a message.
        return null;
    }
}

/*
 * Describes a console event raised for a received message that a named field action checked, and
 * builds the quick-fix menu for it. The nested deserialiser rebuilds an event from an XML element
 * plus a deserialise context, reading time, level, text, action name, field path and message part.
 * It supplies functions that look up the A3Message and saved tags from a project using the
 * context's resolve URI. The action provider keeps the default quick fixes for the equality action
 * and replaces them with a fixed list for every other field action.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorWindowBuilder;
import com.talnoro.ghTester.gui.messagecomparison.ShowComparatorWindowAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenActionAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedFieldAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedMessageAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.DefaultConsoleActionsProvider;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;

import nu.xom.Element;

public class ReceivedMessageConsoleEvent<T extends ActionDefinition> extends MessageConsoleEvent<T> {
    /**
     * The same element name is returned by getContextElementName and passed to every per-field
     * read in the deserialiser, so both sides agree on which child element holds the field data.
     */
    public static final String MESSAGE_ELEMENT_NAME = "field";

    public static final ConsoleEventFactory.ConsoleEventDeserialiser MESSAGE_DESERIALISER =
        new ConsoleEventFactory.ConsoleEventDeserialiser() {
            @Override
            public ConsoleEvent deserialize(final Element element, final ConsoleEventDeserialiseContext context) {
                // Read once and shared by both project lookup functions, so the message and the
                // tag store resolve against the same URI.
                final String uri = context.getResolveUri();

                // The type argument is fixed to ActionDefinition because the deserialiser has only
                // a descriptor, not a concrete definition type; the identity renderer is used for
                // restored events.
                return new ReceivedMessageConsoleEvent<ActionDefinition>(
                    IDENTITY_RENDERER,
                    ConsoleEventFactory.readTime(element),
                    ConsoleEventFactory.readLevel(element),
                    ConsoleEventFactory.readText(element),
                    context.getDescriptor(),
                    context.getTestResourceID(),
                    ConsoleEventFactory.readAction(element, MESSAGE_ELEMENT_NAME),
                    ConsoleEventFactory.readPath(element, MESSAGE_ELEMENT_NAME),
                    ConsoleEventFactory.readMessagePart(element, MESSAGE_ELEMENT_NAME),
                    getProjectToA3MessageFunction(uri),
                    getProjectToTagDataStoreFunction(uri),
                    context.getResultContext());
            }
        };

    public ReceivedMessageConsoleEvent(final Function<ConsoleEvent, String> renderer,
            final Date timestamp,
            final ConsoleEventType level,
            final String message,
            final ActionDefinitionDescriptor descriptor,
            final String resource,
            final String fieldActionName,
            final String fieldPath,
            final Part messagePart,
            final Function<? super Project, A3Message> a3Message,
            final Function<? super Project, TagDataStore> savedTags,
            final ResultContext resultContext) {
        // All arguments go to the superclass unchanged; this class adds only the element name and
        // the quick-fix behaviour.
        super(renderer, timestamp, level, message, descriptor, resource, fieldActionName, fieldPath, messagePart, a3Message, savedTags, resultContext);
    }

    @Override
    protected String getContextElementName() {
        return MESSAGE_ELEMENT_NAME;
    }

    @Override
    protected DefaultConsoleActionsProvider getConsoleActionsProvider() {
        // The event itself fills all three collaborator arguments of the provider.
        return new DefaultConsoleActionsProvider(this, this, this) {
            @Override
            public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
                // Equality actions keep the default quick fixes
                if(EqualityAction.NAME.equals(getFieldActionName())) {
                    return super.getSupportedQuickFixActions(window, workspace);
                } else {
                    // Any field action other than equality gets the same five entries, in this
                    // order.
                    final List<Action> actions = new ArrayList<>();

                    actions.add(new OpenActionAction(this.getEvt(), window, workspace.getProject()));
                    // ReceivedMessageConsoleEvent.this is needed here because a bare this would be
                    // the anonymous provider, not the event shown in the comparator.
                    actions.add(new ShowComparatorWindowAction(new ComparatorWindowBuilder(getComparatorDataSourceProvider(workspace.getProject()), window, workspace,
                            createDeepLink(workspace), ReceivedMessageConsoleEvent.this)));
                    // A null entry sits between the navigation actions and the overwrite actions,
                    // so whatever consumes this array must accept null.
                    actions.add(null);
                    // setEnableState is called before the action is added, so each overwrite
                    // action's enabled state is fixed when the menu is built; it returns the
                    // action, which allows the chained add.
                    actions.add(new OverwriteExpectedFieldAction(getFieldUpdateContext(), window, workspace.getProject()).setEnableState());
                    actions.add(new OverwriteExpectedMessageAction(getFieldUpdateContext(), window, workspace.getProject()).setEnableState());

                    return actions.toArray(new Action[actions.size()]);
                }
            }
        };
    }

}

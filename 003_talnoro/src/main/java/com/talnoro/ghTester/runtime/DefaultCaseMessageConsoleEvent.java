/*
 * A console event raised when a switch child's default case receives a message, built on
 * ReceivedMessageConsoleEvent. The superclass gets two empty strings and Parts.BODY in place of
 * values a caller would otherwise supply. DEFAULT_CASE_DESERIALISER rebuilds events from saved
 * XML, and the message and tag data are resolved later through project-keyed functions. Field
 * updates default to FILTER. The quick fixes open the action and show a message comparison, and
 * stub resources also get an action that adds the message.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorWindowBuilder;
import com.talnoro.ghTester.gui.messagecomparison.ShowComparatorWindowAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenActionAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.action.AddMessageAction;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.DefaultConsoleActionsProvider;
import com.talnoro.ghTester.stub.messageswitch.SwitchChildActionDefinition;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;

import java.util.Date;

import javax.swing.Action;

import nu.xom.Element;

/**
 * A console event from a default case action (of "switch child").
 */
public class DefaultCaseMessageConsoleEvent extends ReceivedMessageConsoleEvent<SwitchChildActionDefinition> {

    public static final String DEFAULT_CASE_ELEMENT_NAME = "defaultCase";

    /**
     * Deserialiser for reading a default case message event from XML.
     */
    public static final ConsoleEventFactory.ConsoleEventDeserialiser DEFAULT_CASE_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser() {
        @Override
        public ConsoleEvent deserialize(Element elem, ConsoleEventDeserialiseContext context) {
            // Both provider functions are built from this one resolve URI, so the message and the
            // tag data store are looked up consistently once a project is supplied.
            String resolveUri = context.getResolveUri();

            // Time, level and text are read from the element, and descriptor, resource ID and
            // result context come from the deserialise context. The renderer is always
            // IDENTITY_RENDERER rather than anything stored in the XML.
            return new DefaultCaseMessageConsoleEvent(IDENTITY_RENDERER, //
                    ConsoleEventFactory.readTime(elem), //
                    ConsoleEventFactory.readLevel(elem), //
                    ConsoleEventFactory.readText(elem), //
                    context.getDescriptor(), //
                    context.getTestResourceID(),//
                    getProjectToA3MessageFunction(resolveUri),//
                    getProjectToTagDataStoreFunction(resolveUri),//
                    context.getResultContext());
        }
    };

    /**
     * Constructs a message default case console event
     * @param renderer
     * @param timestamp
     * @param level
     * @param text
     * @param descriptor
     * @param testResourceID
     * @param a3MessageProvider
     * @param tagDataStoreProvider
     * @param resultContext
     */
    public DefaultCaseMessageConsoleEvent(
            final Function<ConsoleEvent, String> renderer, //
            final Date timestamp, //
            final ConsoleEventType level, //
            final String text, //
            final ActionDefinitionDescriptor descriptor, //
            final String testResourceID, //
            final Function<? super Project, A3Message> a3MessageProvider, //
            final Function<? super Project, TagDataStore> tagDataStoreProvider, //
            final ResultContext resultContext) {
        // The two empty strings and Parts.BODY fill superclass parameters this constructor does
        // not take from its callers, so they are identical for every instance.
        super(renderer, timestamp, level, text, descriptor, testResourceID, "", "", Parts.BODY,
                a3MessageProvider, tagDataStoreProvider, resultContext);
    }

    @Override
    protected String getContextElementName() {
        return DEFAULT_CASE_ELEMENT_NAME;
    }

    @Override
    protected DefaultConsoleActionsProvider getConsoleActionsProvider() {
        // A new provider bound to this event is built on each call.
        return new DefaultCaseActionsProvider(this);
    }

    @Override
    public FieldActionCategory getDefaultFieldAction(Project project) {
        // Ignores the project and always answers FILTER for field updates started from a default
        // case message.
        return FieldActionCategory.FILTER;
    }

    /**
     * Builds the quick-fix actions for one event. The event is passed to the superclass for all
     * three of its constructor roles and is also kept here for its own typed methods.
     */
    private static final class DefaultCaseActionsProvider extends DefaultConsoleActionsProvider {
        private final DefaultCaseMessageConsoleEvent consoleEvent;

        public DefaultCaseActionsProvider(DefaultCaseMessageConsoleEvent consoleEvent) {
            super(consoleEvent, consoleEvent, consoleEvent);
            this.consoleEvent = consoleEvent;
        }

        @Override
        public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
            // The open and compare actions are offered in every case. getEvt comes from the
            // superclass.
            OpenActionAction openAction = new OpenActionAction(getEvt(), window, workspace.getProject());
            ShowComparatorWindowAction diffAction = new ShowComparatorWindowAction(
                    new ComparatorWindowBuilder(consoleEvent.getComparatorDataSourceProvider(workspace.getProject()),
                            window, workspace, consoleEvent.createDeepLink(workspace), consoleEvent));
            // Replaces the comparator action's label with the default-case text.
            diffAction.putValue(Action.NAME, GHMessages.DefaultCaseMessageConsoleEvent_showMessage);

            // Non-stub resources get two actions. For stubs a third action, AddMessageAction, is
            // added, built from this event.
            if (!isStub(workspace)) {
                return new Action[] {openAction, diffAction};
            } else {
                final AddMessageAction add = new AddMessageAction(window, workspace.getProject(), consoleEvent);
                return new Action[] {openAction, diffAction, add};
            }
        }

        private boolean isStub(GHTesterWorkspace workspace) {
            String id = consoleEvent.getResourceId();
            // Compares the literal "stub_resource" with the item type the application model
            // reports for the event's resource ID. Calling equals on the literal gives false
            // rather than throwing if the type is null.
            return "stub_resource".equals(workspace.getProject().getApplicationModel().getItemType(id));
        }
    }
}

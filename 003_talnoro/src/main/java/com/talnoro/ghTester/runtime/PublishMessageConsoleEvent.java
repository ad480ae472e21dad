/*
 * Console event for a publish action's message, always bound to the whole body. Its deserialiser
 * rebuilds the event from the context's resolve URI, using functions from MessageConsoleEvent that
 * read the saved message and tags from that URI when they are applied. Its actions provider offers
 * two quick fixes, in this order: open the action, then show a comparator window.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorWindowBuilder;
import com.talnoro.ghTester.gui.messagecomparison.ShowComparatorWindowAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenActionAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.DefaultConsoleActionsProvider;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;

import java.util.Date;

import javax.swing.Action;

import nu.xom.Element;

public class PublishMessageConsoleEvent extends MessageConsoleEvent<PublishActionDefinition> {

    public static final String PUBLISH_ELEMENT_NAME = "publish";

    /*
     * Message contents:
     *  -- publish: URI of Saved message
     */
    public static final ConsoleEventFactory.ConsoleEventDeserialiser PUBLISH_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser() {

        @Override
        public ConsoleEvent deserialize(Element element, ConsoleEventDeserialiseContext context) {

            // One URI serves both the message lookup and the tag lookup, so both read the same
            // saved result.
            String uri = context.getResolveUri();

            // Deserialised events use IDENTITY_RENDERER; only the time, level and text come from
            // the element, and the rest comes from the context.
            return new PublishMessageConsoleEvent(
                            IDENTITY_RENDERER,
                            ConsoleEventFactory.readTime(element),
                            ConsoleEventFactory.readLevel(element),
                            ConsoleEventFactory.readText(element),
                            context.getDescriptor(),
                            context.getTestResourceID(),
                            getProjectToA3MessageFunction(uri),
                            getProjectToTagDataStoreFunction(uri),
                            context.getResultContext());
        }
    };


    /**
     * Constructs a publish message console event tied to the entire message.
     *
     * @param renderer     the message renderer
     * @param timestamp    the event timestamp
     * @param level        the event level
     * @param message      the event message
     * @param descriptor   descriptor of the action that generated the event
     * @param resource     the ID of the action's test resource
     * @param a3Message    function returning the A3 message payload
     * @param savedTags    function returning the tag container
     * @param resultContext the context of the action
     */
    public PublishMessageConsoleEvent(Function<ConsoleEvent, String> renderer,
                                   Date timestamp,
                                   ConsoleEventType level,
                                   String message,
                                   ActionDefinitionDescriptor descriptor,
                                   String resource,
                                   Function<? super Project, A3Message> a3Message,
                                   Function<? super Project, TagDataStore> savedTags,
                                   ResultContext resultContext) {

        // An empty field action name and field path, together with Parts.BODY, tie the event to
        // the whole body. The parent's context element therefore carries empty action and path
        // attributes plus the body part.
        super(renderer, timestamp, level, message, descriptor, resource, "", "", Parts.BODY, a3Message, savedTags, resultContext);
    }


    @Override
    protected String getContextElementName() {
        // The parent's getContextElement names its element with this value, so saved publish
        // events appear as publish elements.
        return PUBLISH_ELEMENT_NAME;
    }

    @Override
    protected DefaultConsoleActionsProvider getConsoleActionsProvider() {
        // Each call builds a new provider; this event fills all three constructor roles.
        return new DefaultConsoleActionsProvider(this, this, this) {
            @Override
            public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
                // First quick fix: an open action built from the provider's event, the window and
                // the workspace's project.
                OpenActionAction openAction = new OpenActionAction(getEvt(), window, workspace.getProject());
                // The comparator window gets this event's data source for the project and the
                // inherited deep link, which adds this event's field path and marks it as not
                // being in the header.
                ShowComparatorWindowAction diffAction = new ShowComparatorWindowAction(new ComparatorWindowBuilder(PublishMessageConsoleEvent.this.getComparatorDataSourceProvider(workspace.getProject()), window, workspace, PublishMessageConsoleEvent.this.createDeepLink(workspace), PublishMessageConsoleEvent.this));
                // Replaces the action's display name with a localised label.
                diffAction.putValue(Action.NAME, GHMessages.PublishMessageConsoleEvent_showMessages);
                return new Action[] {openAction, diffAction};
            }
        };
    }
}

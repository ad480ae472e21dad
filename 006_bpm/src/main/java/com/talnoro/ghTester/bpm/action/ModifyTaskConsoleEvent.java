/*
 * Console event for the modify-task action, carrying a timestamp, level and text plus functions
 * that, given a Project, build the event's message and its tag store. The static deserialiser
 * rebuilds such an event from a saved XML element and the context it is read in. The constructor
 * passes fixed values ("/", an empty string and Parts.BODY) to the generic BPM message event
 * superclass in place of those parameters. getContextElementName supplies the element name used
 * for this event type.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventDeserialiseContext;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;

import java.util.Date;

import nu.xom.Element;

/**
 * Console event for BPM 'Modify Task' action
 */
public class ModifyTaskConsoleEvent extends BpmMessageConsoleEvent<ProcessTaskActionDefinition> {

    /**
     * Element name returned by getContextElementName for this kind of event.
     */
    public static final String MODIFY_TASK_ELEMENT_NAME = "modifyTask";


    /**
     * Deserialiser for message console events.
     */
    public static final ConsoleEventFactory.ConsoleEventDeserialiser MT_MESSAGE_DESERIALISER =
            new ConsoleEventFactory.ConsoleEventDeserialiser() {
                @Override
                public ConsoleEvent deserialize(Element element, ConsoleEventDeserialiseContext context) {
                    // The resolve URI is read once and handed to both factory functions, so the
                    // message and the tag store are built from the same URI.
                    String uri = context.getResolveUri();
                    // Time, level and text come from the element through ConsoleEventFactory,
                    // while the descriptor, test ID and result context come from the deserialise
                    // context; the renderer is always IDENTITY_RENDERER.
                    return new ModifyTaskConsoleEvent(
                        IDENTITY_RENDERER,
                        ConsoleEventFactory.readTime(element),
                        ConsoleEventFactory.readLevel(element),
                        ConsoleEventFactory.readText(element),
                        context.getDescriptor(),
                        context.getTestResourceID(),
                        getProjectToA3MessageFunction(uri),
                        getProjectToTagDataStoreFunction(uri),
                        context.getResultContext()
                    );
                }
            };

    /**
     * Constructor for {@link ModifyTaskConsoleEvent}.
     *
     * @param renderer {@link Function} that takes a console message and returns the "nice" string, suitable for display to the user.
     * @param timestamp
     * @param level
     * @param message
     * @param actionID
     * @param testID
     * @param createMessage
     * @param savedTags
     * @param context
     */
    public ModifyTaskConsoleEvent(
                final Function<ConsoleEvent, String> renderer,
                final Date timestamp,
                final ConsoleEventType level,
                final String message,
                final ActionDefinitionDescriptor actionID,
                final String testID,
                final Function<? super Project, A3Message> createMessage,
                final Function<? super Project, TagDataStore> savedTags,
                final ResultContext context) {
        // The "/", empty string and Parts.BODY arguments are fixed here, so every modify-task
        // event is created with the same values for them and callers cannot supply others.
        super(
            renderer,
            timestamp,
            level,
            message,
            actionID,
            testID,
            "/",
            "",
            Parts.BODY,
            createMessage,
            savedTags,
            context
        );
    }

    @Override
    protected String getContextElementName() {
        return MODIFY_TASK_ELEMENT_NAME;
    }

}

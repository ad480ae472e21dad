package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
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

public class StartCaseConsoleEvent extends BpmMessageConsoleEvent<StartCaseActionDefinition> {
    /**
     * This name is used both to read the action, path and message part during deserialisation and
     * as the context element name, so all these uses must agree.
     */
    public static final String START_CASE_ELEMENT_NAME = "startCase";

    /**
     * De-serialises a complete {@link StartCaseConsoleEvent}.
     */
    public static final ConsoleEventFactory.ConsoleEventDeserialiser SC_MESSAGE_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser() {
        @Override
        public ConsoleEvent deserialize(Element element, ConsoleEventDeserialiseContext context) {
            // The same resolve URI backs both the message function and the saved-tags function.
            String uri = context.getResolveUri();

            // A deserialised event uses IDENTITY_RENDERER, whereas events made by
            // StartCaseConsoleEventFactory use TestActionConsoleEvent.PREFIX_RENDERER.
            return new StartCaseConsoleEvent(IDENTITY_RENDERER,
                    ConsoleEventFactory.readTime(element), ConsoleEventFactory.readLevel(element),
                    ConsoleEventFactory.readText(element), context.getDescriptor(),
                    context.getTestResourceID(),
                    ConsoleEventFactory.readAction(element, START_CASE_ELEMENT_NAME),
                    ConsoleEventFactory.readPath(element, START_CASE_ELEMENT_NAME),
                    ConsoleEventFactory.readMessagePart(element, START_CASE_ELEMENT_NAME),
                    getProjectToA3MessageFunction(uri),
                    getProjectToTagDataStoreFunction(uri),
                    context.getResultContext());
        }
    };

    /**
     * @param renderer             for showing the console event in the
     *                             properties pane.
     * @param timestamp            the time the logging event occurred at.
     * @param level                the "level" of this event.
     * @param message              the log message that describe the event.
     * @param descriptor           the descriptor of the action definition.
     * @param testId               the ID of the test resource that this console event refers to.
     * @param fieldActionName      the name of the store field action.
     * @param fieldPath            the path of the message that was used in this
     *                             action.
     * @param messagePart          the message part that this action was performed
     *                             on.
     * @param a3MessageFunction    a function that returns an {@link A3Message}
     *                             for the message sent by this action.
     * @param savedTagsFunction    a function that returns the {@link TagDataStore}
     *                             containing the tags saved by this action.
     * @param resultContext        the result context in which this action
     *                             executed.
     */
    public StartCaseConsoleEvent(Function<ConsoleEvent, String> renderer, Date timestamp, ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String testId, String fieldActionName, String fieldPath, Part messagePart,
            Function<? super Project, A3Message> a3MessageFunction, Function<? super Project, TagDataStore> savedTagsFunction, ResultContext resultContext) {
        super(renderer, timestamp, level, message, descriptor, testId, fieldActionName, fieldPath, messagePart, a3MessageFunction, savedTagsFunction, resultContext);
    }

    /**
     * Returns the same element name the deserialiser reads from.
     */
    @Override
    protected String getContextElementName() {
        return START_CASE_ELEMENT_NAME;
    }
}

package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TestTasks;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.util.Date;

/**
 * Creates a console event for BPM message events.
 */
public abstract class BpmMessageConsoleEventFactory {

    /**
     * This gathers the shared event data from the action and the task, then leaves building the
     * concrete event to newEventInstance. The task must have an application item, because its ID
     * becomes the event's resource.
     */
    public ConsoleEvent newInstance(final ConsoleEventType errorLevel, final String text, final GHTesterAction actionCreator,
            final TestTask task, final TagDataStore capturedTags, final A3Message message, final String fieldPath,
            final Part messagePart, final String fieldAction) {

        // The message and tags are already captured. Guava's constant functions return them for
        // any project argument, including null.
        final Function<Object, A3Message> a3Message = Functions.constant(message);
        final Function<Object, TagDataStore> savedTags = Functions.constant(capturedTags);

        // The timestamp is the time of this call. TestActionConsoleEvent.PREFIX_RENDERER supplies
        // the renderer, and the result context is built from the task.
        return newEventInstance(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), errorLevel, text,
                actionCreator.getDescriptor(), task.getApplicationItem().getID(), fieldAction, fieldPath,
                messagePart, a3Message, savedTags, TestTasks.createResultContext(task));
    }

    /**
     * @param renderer
     *            a function to render the event
     * @param timeStamp
     *            the time the event was created
     * @param level
     *            the level of the event (error/warning/information)
     * @param message
     *            an optional free form message
     * @param actionDefiniton
     *            the action definition used to create this event
     * @param itemID
     *            the resource ID for the resource which caused the message
     * @param fieldPath
     *            an optional field path within the message
     * @param piece
     *            an optional part with the message
     * @param fieldActionName
     *            the name of the field action associated with this message
     * @param rootMessage
     *            a function to retrieve the root message
     * @param savedTagsDataStore
     *            an optional function to retrieve the tag data store
     * @param resultContext
     *            an optional result context
     * @return an event
     */
    protected abstract ConsoleEvent newEventInstance(
            Function<ConsoleEvent, String> renderer,
            Date timeStamp, ConsoleEventType level,
            String message, ActionDefinitionDescriptor actionDefiniton, String itemID, String fieldActionName,
            String fieldPath, Part piece, Function<? super Project, A3Message> rootMessage,
            Function<? super Project, TagDataStore> savedTagsDataStore, ResultContext resultContext);
}

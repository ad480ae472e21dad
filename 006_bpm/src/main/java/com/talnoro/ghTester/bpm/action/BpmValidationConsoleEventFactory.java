/*
 * Adapts a BPM message event factory to the validate-action console event interface. Only
 * received-message events go through the BPM factory, so they become BPM message events. Errors
 * and switch events are passed, with the same arguments, to the generic static ConsoleEventFactory
 * methods.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ValidateAction;
import com.talnoro.ghTester.runtime.actions.ValidateActionConsoleEventFactory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;

/**
 * A factory for creating console events specific to BPM validation events
 */
public class BpmValidationConsoleEventFactory implements ValidateActionConsoleEventFactory {

    /**
     * The single base factory, set once through create and used only for received-message events.
     */
    private final BpmMessageConsoleEventFactory m_bpmConsoleEventFactory;

    /**
     * Create a new BPM validation factory
     *
     * @param bpmConsoleEventFactory
     *            the base factory
     * @return a new factory
     */
    public static BpmValidationConsoleEventFactory create(final BpmMessageConsoleEventFactory bpmConsoleEventFactory) {
        // Instances come only through this method, since the constructor is private. The argument
        // is stored as given, with no null check.
        return new BpmValidationConsoleEventFactory(bpmConsoleEventFactory);
    }

    private BpmValidationConsoleEventFactory(final BpmMessageConsoleEventFactory bpmConsoleEventFactory) {
        this.m_bpmConsoleEventFactory = bpmConsoleEventFactory;
    }

    @Override
    public ConsoleEvent error(final String text, final ValidateAction actionDefinition, final TestTask task) {
        // Errors do not involve the BPM factory at all.
        return ConsoleEventFactory.error(text, actionDefinition, task);
    }

    @Override
    public ConsoleEvent newReceivedInstance(
            final ConsoleEventType errorLevel,
            final String text,
            final ValidateAction actionCreator,
            final TestTask task,
            final TagDataStore capturedTags,
            final A3Message message,
            final String fieldPath,
            final Part messagePart,
            final String fieldAction) {
        // Arguments are forwarded in the same order to newInstance, which builds constant message
        // and tag functions and takes the item ID from the task.
        return m_bpmConsoleEventFactory.newInstance(errorLevel, text, actionCreator, task, capturedTags, message,
                fieldPath, messagePart,
                fieldAction);
    }

    @Override
    public ConsoleEvent newSwitchInstance(final ConsoleEventType errorLevel, final String text,
            final ValidateAction actionCreator, final TestTask task, final TagDataStore capturedTags, final A3Message message,
            final String fieldPath, final Part messagePart, final String fieldAction) {
        // Switch events keep the generic form rather than the BPM one.
        return ConsoleEventFactory.newSwitchInstance(errorLevel, text, actionCreator, task, capturedTags, message,
                fieldPath, messagePart, fieldAction);
    }

}

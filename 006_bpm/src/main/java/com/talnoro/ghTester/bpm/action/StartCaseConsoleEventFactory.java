/*
 * Plugs start-case events into the BPM console event factory by overriding its one instance hook.
 * Most arguments pass through unchanged to a StartCaseConsoleEvent, so events built here match
 * those produced by that class's own deserialiser.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;

import java.util.Date;

public class StartCaseConsoleEventFactory extends BpmMessageConsoleEventFactory  {

    @Override
    protected ConsoleEvent newEventInstance(Function<ConsoleEvent, String> prefixRenderer, Date date, ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String id, String fieldAction, String actionPath, Part messagePart, Function<? super Project, A3Message> constantMessage, Function<? super Project, TagDataStore> constantTagStore, ResultContext resultContext) {
        // The event always uses TestActionConsoleEvent.PREFIX_RENDERER and the current time at
        // creation; the prefixRenderer and date arguments are not passed on.
        return new StartCaseConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), level, message, descriptor, id, fieldAction, actionPath, messagePart, constantMessage, constantTagStore, resultContext);
    }
}

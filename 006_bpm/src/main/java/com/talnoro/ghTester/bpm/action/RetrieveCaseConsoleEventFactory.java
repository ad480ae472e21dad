/*
 * Supplies the Retrieve Case event type to the BPM message console event factory by overriding its
 * newEventInstance hook, so events built through the factory come out as RetrieveCaseConsoleEvent
 * instances.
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

/**
 * Factory for retrieve case console events.
 *
 */
public class RetrieveCaseConsoleEventFactory extends BpmMessageConsoleEventFactory {

	@Override
	protected ConsoleEvent newEventInstance( Function<ConsoleEvent, String> __, Date date, ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String resource,
			String fieldActionName, String fieldPath, Part messagePart, Function<? super Project, A3Message> a3Message, Function<? super Project, TagDataStore> tags,
			ResultContext resultContext) {
		// Builds the event with PREFIX_RENDERER and a timestamp taken when this method runs; the
		// remaining arguments pass through unchanged, in the order the RetrieveCaseConsoleEvent
		// constructor expects.
		return new RetrieveCaseConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), level, message, descriptor, resource, fieldActionName, fieldPath, messagePart, a3Message, tags, resultContext);
	}

}

/*
 * Defines the console event recorded for Retrieve Case action messages, together with the
 * deserialiser that rebuilds one from its saved XML element. The deserialiser takes time, level
 * and text from the element itself, and it takes the action name, field path and message part from
 * under the retrieveCase element name. The descriptor, resource ID and result context come from
 * the deserialise context. The context's resolve URI is turned, through superclass helpers, into
 * the functions that yield the A3 message and tag data store for a project, and
 * getContextElementName reports the same element name to the superclass.
 */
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

/**
 * A console event for messages used within the Retrieve Case action.
 *
 */
public class RetrieveCaseConsoleEvent extends BpmMessageConsoleEvent<RetrieveCaseActionDefinition>{

	/**
	 * Element name shared by the three reader calls below and by getContextElementName, so
	 * changing it here changes all of them together.
	 */
	public static final String RETRIEVE_CASE_ELEMENT_NAME = "retrieveCase";

	public static final ConsoleEventFactory.ConsoleEventDeserialiser RC_MESSAGE_DESERIALISER = //
			new ConsoleEventFactory.ConsoleEventDeserialiser() {

				@Override
				public ConsoleEvent deserialize(Element element, ConsoleEventDeserialiseContext context) {
					// The URI is read once and both project functions are built from it.
					String uri = context.getResolveUri();
					// Events read back are given IDENTITY_RENDERER, whereas
					// RetrieveCaseConsoleEventFactory builds new ones with PREFIX_RENDERER.
					return new RetrieveCaseConsoleEvent(IDENTITY_RENDERER,
							ConsoleEventFactory.readTime(element),
							ConsoleEventFactory.readLevel(element), 
							ConsoleEventFactory.readText(element), 
							context.getDescriptor(), 
							context.getTestResourceID(), 
							ConsoleEventFactory.readAction(element, RETRIEVE_CASE_ELEMENT_NAME),
							ConsoleEventFactory.readPath(element, RETRIEVE_CASE_ELEMENT_NAME), 
							ConsoleEventFactory.readMessagePart(element,  RETRIEVE_CASE_ELEMENT_NAME), 
							BpmMessageConsoleEvent.getProjectToA3MessageFunction(uri), 
							BpmMessageConsoleEvent.getProjectToTagDataStoreFunction(uri), 
							context.getResultContext());
				}
	};

	/**
	 * Passes all twelve arguments unchanged, in the same order, to the superclass; this class adds
	 * only its element name.
	 */
	public RetrieveCaseConsoleEvent(Function<ConsoleEvent, String> renderer, Date timestamp, ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String resource, String fieldActionName, String fieldPath,
			Part messagePart, Function<? super Project, A3Message> a3Message, Function<? super Project, TagDataStore> savedTags, ResultContext resultContext) {
		super(renderer, timestamp, level, message, descriptor, resource, fieldActionName, fieldPath, messagePart, a3Message, savedTags, resultContext);
	}

	@Override
	protected String getContextElementName() {
		return RETRIEVE_CASE_ELEMENT_NAME;
	}
}

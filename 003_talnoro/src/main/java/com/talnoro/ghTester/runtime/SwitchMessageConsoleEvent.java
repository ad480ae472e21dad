/*
 * Console event for a message received by a switch action, stored under the "case" element. It
 * reuses the received-message event behaviour and adds three things: a deserialiser that rebuilds
 * the event from XML, the context element name, and a rule for choosing the default field action.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;

import java.util.Date;

import nu.xom.Element;

public class SwitchMessageConsoleEvent extends ReceivedMessageConsoleEvent<SwitchActionDefinition> {
	public static final String SWITCH_CASE_ELEMENT_NAME = "case"; 

	/**
	 * Rebuilds an event from its XML element. Time, level, text, action, path and message part are
	 * read from the element, using "case" as the context element name. Descriptor, resource id and
	 * result context come from the deserialise context. The message and the tag store are not read
	 * here: they are supplied as functions that resolve against a Project later.
	 */
	public static final ConsoleEventFactory.ConsoleEventDeserialiser SWITCH_CASE_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser() {
		@Override
		public ConsoleEvent deserialize(Element element, ConsoleEventDeserialiseContext ctx) {
			// The resolve URI is read once and shared by both project functions, so the message
			// and the saved tags come from the same source.
			String uri = ctx.getResolveUri();
			return new SwitchMessageConsoleEvent( 
								IDENTITY_RENDERER,
			                	ConsoleEventFactory.readTime(element),
			                	ConsoleEventFactory.readLevel(element),
			                	ConsoleEventFactory.readText(element),
			                	ctx.getDescriptor(),
			                	ctx.getTestResourceID(),
			                	ConsoleEventFactory.readAction(element, SWITCH_CASE_ELEMENT_NAME),
			                	ConsoleEventFactory.readPath(element, SWITCH_CASE_ELEMENT_NAME),
			                	ConsoleEventFactory.readMessagePart(element, SWITCH_CASE_ELEMENT_NAME),
			                	getProjectToA3MessageFunction(uri),
			                	getProjectToTagDataStoreFunction(uri),
			                	ctx.getResultContext()
			                );
		}
	};
	
	public SwitchMessageConsoleEvent(
			Function<ConsoleEvent, String> renderer, 
			Date timestamp, 
			ConsoleEventType level, 
			String message,
			ActionDefinitionDescriptor descriptor, 
			String resource, 
			String fieldActionName,
			String fieldPath,
			Part messagePart,
			Function<? super Project, A3Message> a3Message,
			Function<? super Project, TagDataStore> savedTags,
			ResultContext resultContext) {
		super(renderer, timestamp, level, message, descriptor, resource, fieldActionName, fieldPath, messagePart, a3Message, savedTags, resultContext);
	}

	/**
	 * Returns the same name the deserialiser passes to the read helpers, which keeps the two in
	 * step.
	 */
	@Override
	protected String getContextElementName() {
		return SWITCH_CASE_ELEMENT_NAME;
	}
	
	/**
	 * FILTER is returned only when the resource's item type is "stub_resource" and the event
	 * category is INFORMATION. Any other combination, such as an error-category event from a stub
	 * resource, falls through to VALIDATE.
	 */
	@Override
	public FieldActionCategory getDefaultFieldAction(Project project) {
		if ("stub_resource".equals(project.getApplicationModel().getItemType(getResourceId())) 
				&& getCategory() == ConsoleCategory.INFORMATION) {
			return FieldActionCategory.FILTER;
		}
		
		return FieldActionCategory.VALIDATE;
	}

}

/*
 * Resource definition for a messaging operation, reported under the type name operation_resource.
 * Its viewer is a MessagingOperationEditor, built after the properties are switched to strict
 * mode, and create returns a fresh definition for the given project. It has no process properties.
 * populateAction fills only message action definitions from a recorded node, through
 * MessageActionEventAdaptor using this definition's properties, and ignores other action kinds.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionEventAdaptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEventProperties;
import com.talnoro.utils.throwable.GHException;

public class MessagingOperationDefinition extends AbstractTestableDefinition {
	
	public MessagingOperationDefinition(Project project) {
		super(project);
	}

	public static final String TEMPLATE_TYPE = "operation_resource";

	@Override
	public MessagingOperationEditor<MessagingOperationDefinition> getResourceViewer() {
		// Strict mode is set on every call, before the editor is built, so each new editor works
		// over strict properties.
		getProperties().setStrict( true );
		return new MessagingOperationEditor< MessagingOperationDefinition >(this);
	}
	
	/**
	 * get the resource type for this resource
	 */
	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
	
	@Override
	public EditableResource create( Project project ) {
		return new MessagingOperationDefinition( project );
	}

	@Override
	public EditableProcessProperties getProcessProperties() {
		return null;
	}
	
	@Override
	public void populateAction(ActionDefinition ad, A3MsgNode a3Node, boolean isStub, RecordingStudioEventProperties props )
	throws GHException {	
		if (ad instanceof MessageActionDefinition) {
			MessageActionEventAdaptor.populateAction((MessageActionDefinition)ad, a3Node, isStub, getProperties());
		}
	}
}

/*
 * Wraps a message action definition so that its editor is built by stub-specific factories. The
 * editor is a publish editor when the wrapped type is "publish_action". Any other type is treated
 * as a send/reply action, and the request provider comes from that action. The editor is started
 * with the wrapped definition's current properties.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinitionDecorator;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagFrameProvider;

final class StubMessageActionDecorator extends MessageActionDefinitionDecorator {

	public StubMessageActionDecorator(MessageActionDefinition delegate) {
		super(delegate);
	}

	@Override
	protected MessageActionEditor createMessageActionEditor(TagFrameProvider tagFrameProvider) {
		// Stays null when the action has no containing test.
		String referenceResourceID = null;
		if (getContainingTest() != null) {
			referenceResourceID = getContainingTest().getID();
		}
		
		// Each call to get creates a new properties instance.
		MessageDefinitionProvider<MessageDefinition> provider = new MessageDefinitionProvider<MessageDefinition>() {
			@Override
			public MessageDefinition get() {
				return createPropertiesInstance();
			}
		};

		MessageActionEditor editorPanel;
		if (isPublish()) {
			editorPanel = StubMessageActionEditorFactory.createStubPublishEditor(getProject(), getTagDataStore(), tagFrameProvider,
							referenceResourceID, provider, createImportTarget());		
		} else {
			// Assumes that every action which is not a publish action is a send/reply definition;
			// any other class fails on this cast.
			SendReplyActionDefintion sr = (SendReplyActionDefintion)delegate();
			editorPanel = StubMessageActionEditorFactory.createStubSendReplyEditor(getProject(), getTagDataStore(), tagFrameProvider,
							sr.createRequestProvider(), referenceResourceID, provider, createImportTarget());
		}

		editorPanel.setMessageDefinition(getDefinitionProperties());
		return editorPanel;
	}
	
	private boolean isPublish() {
		return ("publish_action".equals(delegate().getType()));
	}
}

package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Context being made available to the {@link MessageActionGUIPanel}s
 */
public interface MessageEditingContext {

	/**
	 * This mesage editing context represents NO message editing context.
	 */
	MessageEditingContext NONE = new MessageEditingContext() {

		// NONE returns null for both the schema and the definition, so callers must handle null.
		@Override
		public String getFixedMessageSchema() {
			return null;
		}

		@Override
		public Envelope<MessageFieldNode> getMessageDefinition() {
			return null;
		}
	};

	/**
	 * @return returns the message definition which should be edited
	 */
	Envelope<MessageFieldNode> getMessageDefinition();

	/**
	 * @return the id of the schema which should be used for editing the
	 *         {@link #getMessageDefinition()}. This might be <code>null</code>
	 */
	String getFixedMessageSchema();
}

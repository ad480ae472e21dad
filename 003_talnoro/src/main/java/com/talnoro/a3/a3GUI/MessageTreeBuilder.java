package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;

/**
 * The {@link MessageTreeProperties} of the trees of a message comparison, under the name its
 * callers use.
 */
public class MessageTreeBuilder extends MessageTreeProperties {

	public MessageTreeBuilder(MessageModel messageModel) {
		super(messageModel);
	}
}

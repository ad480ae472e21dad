package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;

/**
 * Shows the message with the type and value of each field.
 */
public class SimpleMessageTreeView extends MessageTreeView {

	public SimpleMessageTreeView() {
		super("Message");
	}

	@Override
	public MessageModelColumns[] getColumns(boolean showEverything) {
		return showEverything ? MessageModelColumns.Views.SIMPLE : MessageModelColumns.Views.SIMPLE;
	}
}

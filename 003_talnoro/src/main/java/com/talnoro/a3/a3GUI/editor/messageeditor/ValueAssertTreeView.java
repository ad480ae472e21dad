package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;

/**
 * Shows the value and the validate actions of each field.
 */
public class ValueAssertTreeView extends MessageTreeView {

	public ValueAssertTreeView() {
		super("Value and assert");
	}

	@Override
	public MessageModelColumns[] getColumns(boolean showEverything) {
		return showEverything ? MessageModelColumns.Views.VALUE_ASSERT : MessageModelColumns.Views.SHARED3;
	}
}

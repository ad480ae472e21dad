/*
 * A message tree view titled "Filter" showing each field's type, filter actions and store actions.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;

/**
 * Shows the filter actions of each field.
 */
public class FilterTreeView extends MessageTreeView {

	public FilterTreeView() {
		super("Filter");
	}

	@Override
	public MessageModelColumns[] getColumns(boolean showEverything) {
		// STUB_IN either way; showEverything changes nothing.
		return showEverything ? MessageModelColumns.Views.STUB_IN : MessageModelColumns.Views.STUB_IN;
	}
}

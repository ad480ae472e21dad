/*
 * A message tree view titled "Store" showing each field's type and store actions, without a value
 * column.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;

/**
 * Shows the store actions of each field.
 */
public class StoreTreeView extends MessageTreeView {

	public StoreTreeView() {
		super("Store");
	}

	@Override
	public MessageModelColumns[] getColumns(boolean showEverything) {
		// STANDARD_STORE_COLUMNS either way; showEverything changes nothing.
		return showEverything ? MessageModelColumns.Views.STANDARD_STORE_COLUMNS : MessageModelColumns.Views.STANDARD_STORE_COLUMNS;
	}
}

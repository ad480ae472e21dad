package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

/**
 * The columns a {@link MessageModel} can show. COLUMN_MESSAGE is the tree column; the others show
 * a node's type, its value and the field actions of one category.
 */
public enum MessageModelColumns {

	COLUMN_MESSAGE("Message", TreeTableModel.class),
	COLUMN_TYPE("Type", String.class),
	COLUMN_VALUE("Value", String.class),
	COLUMN_FILTER("Filter", String.class),
	COLUMN_VALIDATE("Validate", String.class),
	COLUMN_STORE("Store", String.class);

	/**
	 * The column sets that the editors show.
	 */
	public static final class Views {
		public static final MessageModelColumns[] SIMPLE = { COLUMN_MESSAGE, COLUMN_TYPE, COLUMN_VALUE };
		public static final MessageModelColumns[] SHARED3 = { COLUMN_MESSAGE, COLUMN_TYPE, COLUMN_VALUE };
		public static final MessageModelColumns[] STANDARD_STORE_COLUMNS = { COLUMN_MESSAGE, COLUMN_TYPE, COLUMN_STORE };
		public static final MessageModelColumns[] STUB_IN = { COLUMN_MESSAGE, COLUMN_TYPE, COLUMN_FILTER, COLUMN_STORE };
		public static final MessageModelColumns[] VALUE_ASSERT = { COLUMN_MESSAGE, COLUMN_TYPE, COLUMN_VALIDATE, COLUMN_STORE };
		public static final MessageModelColumns[] ALL = MessageModelColumns.values();

		private Views() {
		}
	}

	private final String m_displayName;
	private final Class<?> m_columnClass;

	MessageModelColumns(String displayName, Class<?> columnClass) {
		m_displayName = displayName;
		m_columnClass = columnClass;
	}

	public Class<?> getColumnClass() {
		return m_columnClass;
	}

	@Override
	public String toString() {
		return m_displayName;
	}
}

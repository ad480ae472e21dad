/*
 * Shows the manager's category list as a Swing list model, reading the list on each call, with
 * LoggingCategory objects as elements; it fires no list-data events itself.
 */
package com.talnoro.ghTester.gui.resourceviewer.runprofileeditor;

import javax.swing.AbstractListModel;

public class LoggingModel extends AbstractListModel {
	private final LoggingCategoryManager m_loggingCategoryManager;

	public LoggingModel(LoggingCategoryManager manager) {
		m_loggingCategoryManager = manager;
	}

	public Object getElementAt(int index) {
		return m_loggingCategoryManager.getCategories().get(index);
	}

	public int getSize() {

		return m_loggingCategoryManager.getCategories().size();
	}
}

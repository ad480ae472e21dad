package com.talnoro.ghTester.gui.search;

/**
 * an interface which must be implemented by objects that listen to <code>SearchTaskListModel</code>.
 */
public interface SearchTaskModelListener {
	/**
	 * this method is invoked upon modification in the model.
	 * 
	 * @param evt
	 *        the SearchTaskEvent which represents the modification type.
	 */
	void modelChanged(SearchTaskModelEvent evt);
}

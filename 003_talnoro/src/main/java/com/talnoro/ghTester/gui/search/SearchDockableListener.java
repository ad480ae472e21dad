/*
 * Callback receiving the file path of a selected search result.
 */
package com.talnoro.ghTester.gui.search;

public interface SearchDockableListener {
	void resultPathSelected(String filePath);
}

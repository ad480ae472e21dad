/*
 * List model fed by search engine events: each RESULT_ADDED event's resource is appended through
 * SwingUtilities.invokeLater, so the list changes only on the Swing event thread. Other event
 * types are ignored.
 */
package com.talnoro.ghTester.gui.search;

import com.talnoro.ghTester.search.SearchEngineEvent;
import com.talnoro.ghTester.search.SearchEngineListener;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.eclipse.core.resources.IResource;

class SearchModel extends DefaultListModel implements SearchEngineListener {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(SearchEngineEvent e) {
		// RESULT_ADDED carries a found resource
		if (e.getType() == SearchEngineEvent.RESULT_ADDED) {
			// Final, so the Runnable below can capture it.
			final IResource res = (IResource) e.getResult();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					addElement(res);
				}
			});
		}
	}
}

/*
 * Keeps executed application item IDs newest first, capped at ten entries.
 */
package com.talnoro.ghTester.gui.workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the history of the most recently executed application resources.
 */
public class ExecuteResourceHistory {
	
	private static final int MAX = 10;
	
	private List<String> m_applicationItemIDs = new ArrayList<String>();
	
	public ExecuteResourceHistory() {
		super();
	}
	
	/**
	 * A repeated ID is removed first, so it moves to the front without a duplicate. The last and
	 * oldest entry is dropped only when ten are still held; with ten IDs a new ID evicts the
	 * tenth, but running a listed ID again does not.
	 */
	public void applicationItemIDExecuted(final String applicationItemID) {
		if (m_applicationItemIDs.contains(applicationItemID)) {
			m_applicationItemIDs.remove(applicationItemID);
		}
		
		if (m_applicationItemIDs.size() == 10) {
			m_applicationItemIDs.remove(m_applicationItemIDs.size() - 1);
		}
		
		m_applicationItemIDs.add(0, applicationItemID);
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller change the history.
	 */
	public List<String> getApplicationItemIDs() {
		return m_applicationItemIDs;
	}
	
	/**
	 * Adopts the given list as it is; null gives an empty list.
	 */
	public void setApplicationItemIDs(List<String> applicationItemIDs) {
		if (applicationItemIDs == null) {
			m_applicationItemIDs = new ArrayList<String>();
		} else {
			m_applicationItemIDs = applicationItemIDs;
		}
	}
	
}

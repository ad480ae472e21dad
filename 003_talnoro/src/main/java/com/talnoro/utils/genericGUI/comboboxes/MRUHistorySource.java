package com.talnoro.utils.genericGUI.comboboxes;

import java.util.List;

/**
 * Keeps the most-recently-used lists of combo boxes, each under its ID.
 */
public interface MRUHistorySource {

	/**
	 * @return the live list for the ID, most recent first; changes to it are kept.
	 */
	List<String> getMRUList(String ID);
}

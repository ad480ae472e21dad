package com.talnoro.utils.genericGUI.comboboxes;

import java.awt.Component;

/**
 * Finds an item for a combo box outside its list, such as through a file or project chooser.
 */
public abstract class ComboBrowser {

	/**
	 * @param selectedItem the item selected before browsing began.
	 * @return the item chosen, or null when none was.
	 */
	public abstract Object getBrowserItem(Object selectedItem, Component owner);
}

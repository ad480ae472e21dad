package com.talnoro.utils.genericGUI.ListEditor;

/**
 * Hears that items moved between the two lists of a {@link DualListPanel}.
 */
public interface DualListPanelListener {

	void dataChanged();
}

package com.talnoro.a3.a3GUI.messageeditortoolbar;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * One entry of a message editor's toolbar.
 */
public interface MessageEditorToolbarButton {

	JComponent getComponent(ToolbarButtonContext context);

	/**
	 * Called once the toolbar holds every button, to set the button from the editor's state.
	 */
	void initFromContext(ToolbarButtonContext context);

	void addPropertyChangeListener(PropertyChangeListener listener);
}

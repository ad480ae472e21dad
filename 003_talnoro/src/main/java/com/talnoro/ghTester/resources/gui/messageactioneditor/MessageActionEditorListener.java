package com.talnoro.ghTester.resources.gui.messageactioneditor;

/**
 * Implementations can use e.getType() to tell which kind of change occurred.
 */
public interface MessageActionEditorListener 
{
	/**
	 * Called when the action editor has changed.
	 */
	void actionEditorChanged(MessageActionEditorEvent e);
}

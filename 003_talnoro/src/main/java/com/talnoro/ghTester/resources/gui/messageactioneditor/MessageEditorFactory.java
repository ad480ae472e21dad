package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageTreeView;

/**
 * Can be used from {@link MessageActionGUIPanel}s in order to create a message
 * editing components
 */
public interface MessageEditorFactory {

	/**
	 * @param messageTreeView
	 *            the {@link MessageTreeView} which should be used
	 * @param refMode
	 *            the referential mode as defined in {@link TreeModes}
	 * @return an editor panel for the header
	 */
	public MessageEditorPanel createHeaderEditorPanel(MessageTreeView messageTreeView, int refMode);
	
	/**
	 * @param messageTreeView
	 *            the {@link MessageTreeView} which should be used
	 * @param refMode
	 *            the referential mode as defined in {@link TreeModes}
	 * @return an editor panel for the message
	 */
	public MessageEditorPanel createMessageEditorPanel(MessageTreeView messageTreeView, int refMode);
	
}

package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.find.SearchSourceClient;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceviewer.DisplayDescriptionListener;
import com.talnoro.swing.EditController;

import javax.swing.JComponent;

/**
 * Defines an editor for the actions of a particular message.
 */
public interface MessageActionEditor<T extends MessageDefinition> extends EditController {

	/**
	 * Listeners receive a MessageActionEditorEvent whose type tells the kind of change.
	 */
	void addMessageActionEditorListener(final MessageActionEditorListener l);
	void removeMessageActionEditorListener(final MessageActionEditorListener l);
	
	/**
	 * The definition set later can differ from getOriginalMessageDef, which returns the one first
	 * set.
	 */
	void setMessageDefinition(T md);
	T getMessageDefinition();
	
	/**
	 * Writes this editor's config tab state into the given action.
	 */
	void writeConfigTabState(T actionToUpdate);
	
	JComponent getComponent();
		
	MessageEditorPanel getMessageEditorPanel();
	void selectInternalPath(String path);
	
	public String getToolTip();
	
	void dispose();
	public void addDisplayDescriptionListener( DisplayDescriptionListener l );
	public void removeDisplayDescriptionListener( DisplayDescriptionListener l );
	public String getDisplayDescription();
	
	public void setResourceSelectionModel(final ResourceSelectionModel resourceSelectionModel);
	public MessageModel getMessageModel();
	public MessageModel getHeaderModel();

	public void expandHeader();
	public void expandMessage();

	public void setSearchSourceClient(final SearchSourceClient client);
	
	/**
	 * Gets the message definition that was originally set into this editor.
	 * @return the original message definition.
	 */
	public T getOriginalMessageDef();
	
	public void resetMessage();
	
	/**
	 * @return true if this editor was initially populated with default values.
	 */
	public boolean wasInitialisedWithDefaults();

}

package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;

/** The editor that owns an actions table: it opens the full editor of an action and knows the node being edited. */
public interface NodeReferenceComponent {

	/** Opens the editor of the action (on a double click in the table). */
	void openActionEditor(FieldAction action);

	void objectUpdated(MessageFieldNode node);

	boolean isObjectEditing(MessageFieldNode node);

	boolean isEditing();

	TagDataStore getTagDataStore();

	/** The node whose actions are shown, or null. */
	MessageFieldNode getSelectedNode();
}

package com.talnoro.a3.a3GUI.editor.fieldeditor;

import javax.swing.JComponent;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;

/**
 * Edits one field node. The editor shows the node given to {@link #setMessageFieldNode}; the
 * changes reach the node when {@link #stopEditing()} succeeds, and are dropped by
 * {@link #cancelEditing()}.
 */
public interface FieldEditor<T extends MessageFieldNode> {

	JComponent getComponent();

	void setMessageFieldNode(T node);

	T getMessageFieldNode();

	/**
	 * Writes the edited values to the node.
	 *
	 * @return false when a value is not valid; the node is then unchanged.
	 */
	boolean stopEditing();

	void cancelEditing();

	/**
	 * Shows the field actions of one category first; an editor without categories ignores it.
	 */
	default void setCategoryVisible(FieldActionCategory category) {
	}
}

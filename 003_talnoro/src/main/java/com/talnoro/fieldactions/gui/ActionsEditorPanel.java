package com.talnoro.fieldactions.gui;

import com.talnoro.fieldactions.FieldActionCategory;

import javax.swing.JComponent;

/**
 * An editor of a group of field actions, shown in its component. Edits change the group's
 * actions; listeners hear each change.
 */
public interface ActionsEditorPanel<T extends JComponent> {

	T getComponent();

	/** The factory that makes the editors of the actions. */
	ActionEditorPanelFactory getEditorFactory();

	/** Shows the actions of the category first; null leaves the view as it is. */
	void setCategoryVisible(FieldActionCategory category);

	/** Writes any edit in progress into its action; false where it cannot be accepted. */
	boolean stopEditing();

	/** Drops any edit in progress. */
	void cancelEditing();

	void addFieldActionEditorListener(FieldActionEditorListener listener);

	void removeFieldActionEditorListener(FieldActionEditorListener listener);

	/** Lets go of the editors and listeners once the panel is closed. */
	void dispose();
}

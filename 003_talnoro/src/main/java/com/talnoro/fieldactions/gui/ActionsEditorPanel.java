package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionTypeMediator;

import javax.swing.JComponent;

/**
 * An editor of a group of field actions, shown in its component. Edits change the group's
 * actions; listeners hear each change.
 */
public interface ActionsEditorPanel<T extends JComponent> {

	T getComponent();

	/** The factory that makes the editors of the actions. */
	ActionEditorPanelFactory getEditorFactory();

	/** Edits another group (such as the actions of the field now shown), offering the kinds the mediator gives. */
	void setFieldActionGroup(FieldActionGroup group, FieldActionTypeMediator mediator);

	/** Tells the panel the field whose actions it edits, for the settings of the field it shows; nothing by default. */
	default void setMessageFieldNode(final MessageFieldNode node) {
	}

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

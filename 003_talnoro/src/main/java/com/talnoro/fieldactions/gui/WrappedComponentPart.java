package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;

import javax.swing.JComponent;

/**
 * One part that a filter field editor shows with its actions editor, for a setting of the field
 * itself (such as whether the field is optional): its control, shown for each field edited and
 * written back when editing stops.
 */
public interface WrappedComponentPart {

	/** The part's control. */
	JComponent getComponent();

	/** Shows the part's setting for the field now edited. */
	void setMessageFieldNode(MessageFieldNode node);

	/** Writes the part's setting to the field; false where it cannot be accepted. */
	boolean stopEditing();
}

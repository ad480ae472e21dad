package com.talnoro.fieldactions;

import com.talnoro.tags.TagDataStore;

/** The editor of one field action's settings, shown in the field editor. */
public abstract class FieldActionComponent extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;

	private final FieldAction m_fieldAction;
	private final TagDataStore m_tagDataStore;

	protected FieldActionComponent(final FieldAction fieldAction, final TagDataStore tagDataStore) {
		m_fieldAction = fieldAction;
		m_tagDataStore = tagDataStore;
	}

	public FieldAction getFieldAction() {
		return m_fieldAction;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	/** Writes the edits into the action; false where they cannot be accepted yet. */
	public abstract boolean stopEditing();

	/** Sets the tooltip of the field's value editor. */
	public void setFieldValueToolTipText(final String toolTip) {
		setToolTipText(toolTip);
	}
}

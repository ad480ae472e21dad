/*
 * Adapts an action definition to the editable resource type descriptor and indexable interfaces by
 * forwarding each call to the wrapped definition, so the definition itself supplies its display
 * type, title, group, icon and "New..." text.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.utils.Indexable;

/**
 * Minimal implementation to allow action definitions to be used as
 * editable resource type descriptors.
 */
public class ActionDefinitionTypeDescriptor implements EditableResourceTypeDescriptor, Indexable {
	
	private final ActionDefinition m_actionDefinition;

	public ActionDefinitionTypeDescriptor(final ActionDefinition actionDefinition) {
		m_actionDefinition = actionDefinition;
	}

	@Override
	public String getDisplayDescription() {
		return m_actionDefinition.getDisplayDescription();
	}

	@Override
	public String getDisplayType() {
		return m_actionDefinition.getDisplayType();
	}

	@Override
	public String getDisplayTypeForTitle() {
		return m_actionDefinition.getDisplayTypeForTitle();
	}

	@Override
	public String getGroupName() {
		return m_actionDefinition.getGroupName();
	}

	/**
	 * The index is the definition's group index, which is ALPHABETICAL_GROUP_INDEX (-1) unless a
	 * subclass overrides getGroupIndex.
	 */
	@Override
	public int getIndex() {
		return m_actionDefinition.getGroupIndex();
	}

	@Override
	public String getIconURL() {
		return m_actionDefinition.getIconURL();
	}

	@Override
	public String getNewItemText() {
		return m_actionDefinition.getNewItemText();
	}
	
}

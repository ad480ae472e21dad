/*
 * Answers, for each field action category, which action classes an editor may offer for one node.
 * A node whose isPublisher is true gets value and store actions and nothing for checks or filters.
 * Any other node, including a null one, gets checks, filters and store actions and no value
 * actions. Every category other than VALUE, VALIDATE and FILTER gets the store action types.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import java.util.Collections;
import java.util.List;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.AbstractFieldActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.fieldactions.value.value.ValueAction;

/**
 * The field actions a field editor offers for a node: a field of a message to send takes value
 * and store actions, a field of a received message takes checks, filters and store actions.
 */
public class DefaultFieldActionTypeMediator extends AbstractFieldActionTypeMediator {

	private static final List<Class<? extends FieldAction>> VALUE_TYPES = FieldActionUtils.unmodifiableList(ValueAction.class,
			NullValueAction.class);

	private final MessageFieldNode m_node;

	public DefaultFieldActionTypeMediator(MessageFieldNode node) {
		m_node = node;
	}

	public List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory category) {
		// A null node counts as not a publisher.
		final boolean publisher = m_node != null && m_node.isPublisher();
		switch (category) {
		case VALUE:
			return publisher ? VALUE_TYPES : Collections.<Class<? extends FieldAction>> emptyList();
		case VALIDATE:
			return publisher ? Collections.<Class<? extends FieldAction>> emptyList()
					: ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.VALIDATE_PRIMITIVE);
		case FILTER:
			return publisher ? Collections.<Class<? extends FieldAction>> emptyList()
					: ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.FILTER_DATA_SET);
		default:
			// Covers every remaining category, whatever the node.
			return StoreAction.TYPES;
		}
	}

	public FieldAction getNewFieldActionInstance(FieldActionCategory category) {
		// The node plays no part here; only the category and null are passed to the factory.
		return MessageFieldActionFactory.getFieldActionInstance(category, null);
	}

	public MessageFieldNode getMessageFieldNode() {
		return m_node;
	}
}

package com.talnoro.fieldactions;

import com.talnoro.config.Config;

import java.util.Collection;
import java.util.List;

/**
 * One check, value, store or filter applied to a message field. Each kind reports its category
 * (the outer type: 0 value, 1 validate, 2 store, 3 filter) and its own action type number.
 */
public abstract class FieldAction {

	private static final String ENABLED = "enabled"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$

	private boolean m_enabled = true;
	private String m_name;

	public abstract int getActionType();

	public abstract String getActionName();

	public abstract int getOuterType();

	/**
	 * Applies the action to inputNode (the received or current field); sourceNode is the expected
	 * field. Results go into result, for the levels it supports.
	 */
	public abstract void process(FieldActionProcessingContext context, ActionResultCollection result, FieldActionObject sourceNode, FieldActionObject inputNode);

	public abstract FieldAction cloneAction();

	/** Checks the settings against the field before anything runs; nothing to check by default. */
	public void validate(final FieldActionObject contextObject, final ActionResultCollection resultSet) {
	}

	public FieldActionCategory getCategory() {
		return FieldActionCategory.forOuterType(getOuterType());
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(final boolean enabled) {
		m_enabled = enabled;
	}

	/** The user's name for the action; the action name where none is set. */
	public String getName() {
		return m_name == null ? getActionName() : m_name;
	}

	public void setName(final String name) {
		m_name = name;
	}

	public String getDescription() {
		return getActionName();
	}

	/** Adds the names of the tags the action reads or writes. */
	public void getDependencies(final Collection<? super String> dependentTags) {
	}

	/** Adds the names of the tags that the action refers to. */
	public void getTagNames(final List<String> tagNames) {
		getDependencies(tagNames);
	}

	/** Whether the action is left out where a message is saved collapsed; it is kept by default. */
	public boolean collapseOnSerialisation() {
		return false;
	}

	public void saveState(final Config config) {
		config.set(ENABLED, m_enabled);
		if (m_name != null) {
			config.set(NAME, m_name);
		}
	}

	public void restoreState(final Config config) {
		m_enabled = config.getBoolean(ENABLED, true);
		m_name = config.getString(NAME, null);
	}

	/** Copies the base settings into a clone. */
	protected FieldAction copyBaseTo(final FieldAction target) {
		target.m_enabled = m_enabled;
		target.m_name = m_name;
		return target;
	}

	@Override
	public String toString() {
		return getDescription();
	}
}

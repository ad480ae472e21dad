package com.talnoro.fieldactions;

import com.talnoro.config.Config;
import com.talnoro.lang.Visitor;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The field actions of one field, applied in order. Two groups are equal only where they are the same group. */
public class FieldActionGroup extends AbstractList<FieldAction> {

	private static final String ACTION = "action"; //$NON-NLS-1$
	static final String OUTER_TYPE = "outerType"; //$NON-NLS-1$
	static final String ACTION_TYPE = "actionType"; //$NON-NLS-1$

	private final List<FieldAction> m_actions = new CopyOnWriteArrayList<FieldAction>();

	public FieldActionGroup() {
	}

	public FieldActionGroup(final Collection<? extends FieldAction> actions) {
		m_actions.addAll(actions);
	}

	/** A deep copy of the group (each action cloned). */
	public FieldActionGroup(final FieldActionGroup other) {
		this(other, null);
	}

	/** A deep copy of the group, each cloned action handed to the visitor. */
	public FieldActionGroup(final FieldActionGroup other, final Visitor<FieldAction> visitor) {
		if (other != null) {
			for (final FieldAction action : other) {
				final FieldAction clone = action.cloneAction();
				if (visitor != null) {
					visitor.visit(clone);
				}
				m_actions.add(clone);
			}
		}
	}

	public FieldActionGroup cloneActionGroup() {
		return new FieldActionGroup(this);
	}

	/**
	 * Runs each enabled action whose category the context has on, in order, on inputNode against
	 * sourceNode.
	 */
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		for (final FieldAction action : m_actions) {
			if (action.isEnabled() && (context == null || action.getCategory() == null || context.isActionFlag(action.getCategory()))) {
				action.process(context, result, sourceNode, inputNode);
			}
		}
	}

	/** The actions of one outer type (category), in order; they are the same action objects. */
	public FieldActionGroup getActionsOfType(final int outerType) {
		final FieldActionGroup ret = new FieldActionGroup();
		for (final FieldAction action : m_actions) {
			if (action.getOuterType() == outerType) {
				ret.m_actions.add(action);
			}
		}
		return ret;
	}

	@Override
	public boolean add(final FieldAction action) {
		return m_actions.add(action);
	}

	@Override
	public void add(final int index, final FieldAction action) {
		m_actions.add(index, action);
	}

	@Override
	public FieldAction get(final int index) {
		return m_actions.get(index);
	}

	public FieldAction getFirst() {
		return m_actions.isEmpty() ? null : m_actions.get(0);
	}

	@Override
	public FieldAction set(final int index, final FieldAction action) {
		return m_actions.set(index, action);
	}

	@Override
	public boolean remove(final Object action) {
		return m_actions.remove(action);
	}

	@Override
	public FieldAction remove(final int index) {
		return m_actions.remove(index);
	}

	/** Puts replacement where existing stands; adds it at the end where existing is not in the group. */
	public void replace(final FieldAction existing, final FieldAction replacement) {
		final int index = m_actions.indexOf(existing);
		if (index < 0) {
			m_actions.add(replacement);
		} else {
			m_actions.set(index, replacement);
		}
	}

	@Override
	public boolean retainAll(final Collection<?> actions) {
		return m_actions.retainAll(actions);
	}

	@Override
	public boolean removeAll(final Collection<?> actions) {
		return m_actions.removeAll(actions);
	}

	@Override
	public boolean contains(final Object action) {
		return m_actions.contains(action);
	}

	@Override
	public void clear() {
		m_actions.clear();
	}

	@Override
	public int size() {
		return m_actions.size();
	}

	@Override
	public boolean isEmpty() {
		return m_actions.isEmpty();
	}

	@Override
	public Iterator<FieldAction> iterator() {
		return m_actions.iterator();
	}

	public List<FieldAction> asList() {
		return new ArrayList<FieldAction>(m_actions);
	}

	/** Writes one child config per action, with its outer and action type and its own state. */
	public void saveState(final Config config) {
		for (final FieldAction action : m_actions) {
			final Config c = config.createNew(ACTION);
			c.set(OUTER_TYPE, action.getOuterType());
			c.set(ACTION_TYPE, Integer.toString(action.getActionType()));
			action.saveState(c);
			config.addChild(c);
		}
	}

	/** Replaces the actions with those saved by saveState; kinds that are not registered are skipped. */
	public void restoreState(final Config config) {
		m_actions.clear();
		for (final Config c : config.getChildrenCalled(ACTION)) {
			final FieldAction action = MessageFieldActionFactory.getFieldActionInstance(c);
			if (action != null) {
				m_actions.add(action);
			}
		}
	}

	@Override
	public String toString() {
		return m_actions.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		return this == obj;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}

package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Takes a snapshot (memento) of one state, of type T, of every component in a tree, and can put
 * it back: for example the enabled state, before disabling all of them.
 */
public abstract class ComponentStateOriginator<T> {

	/** The states of the components when it was taken. */
	public static final class Memento<T> {
		private final Map<Component, T> m_states;

		private Memento(Map<Component, T> states) {
			m_states = states;
		}
	}

	/** Keeps mementos, the last given back first. */
	public static class ComponentStateMementoCaretaker<T> {
		private final Deque<Memento<T>> m_mementos = new ArrayDeque<Memento<T>>();

		public void addMemento(Memento<T> memento) {
			m_mementos.push(memento);
		}

		/**
		 * @return the last memento added, which is no longer kept; null when there is none.
		 */
		public Memento<T> getMemento() {
			return m_mementos.poll();
		}

		public void clear() {
			m_mementos.clear();
		}
	}

	private final Component m_root;

	protected ComponentStateOriginator(Component root) {
		m_root = root;
	}

	/**
	 * @return an originator of the enabled state of the component and everything inside it.
	 */
	public static ComponentStateOriginator<Boolean> createEnabledStateOriginator(Component root) {
		return new ComponentStateOriginator<Boolean>(root) {
			@Override
			protected Boolean getState(Component c) {
				return c.isEnabled();
			}

			@Override
			protected void setState(Component c, Boolean state) {
				c.setEnabled(state);
			}
		};
	}

	protected abstract T getState(Component c);

	protected abstract void setState(Component c, T state);

	public Memento<T> createMemento() {
		Map<Component, T> states = new IdentityHashMap<Component, T>();
		X_collect(m_root, states);
		return new Memento<T>(states);
	}

	/**
	 * Puts back the states; components added since are left as they are. A null memento changes nothing.
	 */
	public void restoreMemento(Memento<T> memento) {
		if (memento == null) {
			return;
		}
		for (Map.Entry<Component, T> e : memento.m_states.entrySet()) {
			setState(e.getKey(), e.getValue());
		}
	}

	private void X_collect(Component c, Map<Component, T> states) {
		states.put(c, getState(c));
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				X_collect(child, states);
			}
		}
	}
}

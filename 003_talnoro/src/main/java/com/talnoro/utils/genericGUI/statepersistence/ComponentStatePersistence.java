package com.talnoro.utils.genericGUI.statepersistence;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the states of several components into one text, and splits such a text back among them
 * in the same order. A component's own state may contain the separator: it is escaped.
 */
public class ComponentStatePersistence {

	public static final String DEFAULT_SEPARATOR = ";";
	private static final char ESCAPE = '\\';

	private final SerialisableComponent[] m_components;
	private final String m_separator;

	public ComponentStatePersistence(SerialisableComponent[] components) {
		this(components, DEFAULT_SEPARATOR);
	}

	public ComponentStatePersistence(SerialisableComponent[] components, String separator) {
		if (separator == null || separator.isEmpty() || separator.indexOf(ESCAPE) >= 0) {
			throw new IllegalArgumentException("separator: " + separator);
		}
		m_components = components.clone();
		m_separator = separator;
	}

	/**
	 * @return each component's state, in order, separated; a null state is written as empty.
	 */
	public String getSerialisedState() {
		List<String> parts = new ArrayList<String>();
		for (SerialisableComponent c : m_components) {
			parts.add(c.serialiseInternalState());
		}
		parts.addAll(getExtraState());
		return join(parts);
	}

	/**
	 * Gives each component its part of the text. Missing parts (text from fewer components) leave
	 * those components as they are; null or empty text changes nothing.
	 */
	public void restoreState(String state) {
		if (state == null || state.isEmpty()) {
			return;
		}
		List<String> parts = split(state);
		for (int i = 0; i < m_components.length && i < parts.size(); i++) {
			m_components[i].restoreInternalState(parts.get(i));
		}
		restoreExtraState(parts.size() > m_components.length ? parts.subList(m_components.length, parts.size())
				: new ArrayList<String>());
	}

	/**
	 * @return parts a subclass writes after the components' states.
	 */
	protected List<String> getExtraState() {
		return new ArrayList<String>();
	}

	/**
	 * @param parts the parts after the components' states, as {@link #getExtraState()} wrote them.
	 */
	protected void restoreExtraState(List<String> parts) {
	}

	String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				sb.append(m_separator);
			}
			String part = parts.get(i) == null ? "" : parts.get(i);
			int j = 0;
			while (j < part.length()) {
				if (part.startsWith(m_separator, j)) {
					sb.append(ESCAPE).append(m_separator);
					j += m_separator.length();
				} else {
					if (part.charAt(j) == ESCAPE) {
						sb.append(ESCAPE);
					}
					sb.append(part.charAt(j++));
				}
			}
		}
		return sb.toString();
	}

	List<String> split(String state) {
		List<String> parts = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		int i = 0;
		while (i < state.length()) {
			char ch = state.charAt(i);
			if (ch == ESCAPE && i + 1 < state.length()) {
				// an escaped separator is copied whole, so that one of several characters stays intact
				if (state.startsWith(m_separator, i + 1)) {
					current.append(m_separator);
					i += 1 + m_separator.length();
				} else {
					current.append(state.charAt(i + 1));
					i += 2;
				}
			} else if (state.startsWith(m_separator, i)) {
				parts.add(current.toString());
				current.setLength(0);
				i += m_separator.length();
			} else {
				current.append(ch);
				i++;
			}
		}
		parts.add(current.toString());
		return parts;
	}
}

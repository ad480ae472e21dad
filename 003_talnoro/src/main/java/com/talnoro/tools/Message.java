package com.talnoro.tools;

import java.util.Arrays;

/**
 * A message between the workbench and the tools application: a command word and its arguments.
 */
public class Message {

	private final String[] m_parts;

	/**
	 * @param parts the command word, then the arguments
	 */
	public Message(String[] parts) {
		if (parts.length == 0) {
			throw new IllegalArgumentException("A message needs a command");
		}
		m_parts = parts.clone();
	}

	public String getCommand() {
		return m_parts[0];
	}

	public String[] getArguments() {
		return Arrays.copyOfRange(m_parts, 1, m_parts.length);
	}

	String[] getParts() {
		return m_parts.clone();
	}

	@Override
	public String toString() {
		return Arrays.toString(m_parts);
	}
}

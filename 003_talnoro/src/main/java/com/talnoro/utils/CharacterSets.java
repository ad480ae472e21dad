package com.talnoro.utils;

/**
 * Names of the character sets the product writes.
 */
public final class CharacterSets {

	private CharacterSets() {
	}

	public enum Encoding {
		UTF8("UTF-8");

		private final String m_name;

		Encoding(final String name) {
			m_name = name;
		}

		/** The Java name of the character set. */
		public String getCharacterSet() {
			return m_name;
		}
	}
}

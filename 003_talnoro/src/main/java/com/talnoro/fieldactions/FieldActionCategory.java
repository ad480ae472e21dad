package com.talnoro.fieldactions;

/** The kinds of field action, with the outer type number that each action reports. */
public enum FieldActionCategory {
	VALUE(0), VALIDATE(1), STORE(2), FILTER(3);

	private final int m_outerType;

	FieldActionCategory(final int outerType) {
		m_outerType = outerType;
	}

	public int getOuterType() {
		return m_outerType;
	}

	/** The category of an outer type number, or null. */
	public static FieldActionCategory forOuterType(final int outerType) {
		for (final FieldActionCategory c : values()) {
			if (c.m_outerType == outerType) {
				return c;
			}
		}
		return null;
	}
}

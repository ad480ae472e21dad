package com.talnoro.fieldactions;

/** The kinds of field action, with the outer type number that each action reports. */
public enum FieldActionCategory {
	VALUE(0, "Value"), VALIDATE(1, "Assert"), STORE(2, "Store"), FILTER(3, "Filter"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final int m_outerType;
	private final String m_name;

	FieldActionCategory(final int outerType, final String name) {
		m_outerType = outerType;
		m_name = name;
	}

	/** The name shown for the category (a tab title of the field editor). */
	public String getName() {
		return m_name;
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

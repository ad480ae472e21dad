package com.talnoro.tags;

/** Settings that hold a number or text that may refer to tags, read against a store when used. */
public final class TagExpressions {

	private TagExpressions() {
	}

	/** A text setting; its value is the text with its tags replaced. */
	public static class StringTagExpression {
		private final String m_expression;

		public StringTagExpression(final String expression) {
			m_expression = expression;
		}

		public String getExpression() {
			return m_expression;
		}

		public String getString(final TagDataStore store) throws TagNotFoundException {
			return m_expression == null ? null : TagDataStores.withTagsReplaced(store, m_expression);
		}

		@Override
		public String toString() {
			return m_expression;
		}
	}

	/** A whole-number setting, such as "5" or "%%USERS%%". */
	public static class IntTagExpression extends StringTagExpression {

		public IntTagExpression(final int value) {
			super(Integer.toString(value));
		}

		public IntTagExpression(final String expression) {
			super(expression);
		}

		/** The number; NumberFormatException where the text (tags replaced) is none. */
		public int getInt(final TagDataStore store) throws TagNotFoundException {
			return Integer.parseInt(getString(store).trim());
		}
	}

	/** A long-number setting, such as a duration in milliseconds. */
	public static class LongTagExpression extends StringTagExpression {

		public LongTagExpression(final long value) {
			super(Long.toString(value));
		}

		public LongTagExpression(final String expression) {
			super(expression);
		}

		public long getLong(final TagDataStore store) throws TagNotFoundException {
			return Long.parseLong(getString(store).trim());
		}
	}
}

package com.talnoro.utils.genericGUI;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The text of a field that takes only a number of one type. Typing that would make the text
 * anything but a prefix of such a number is refused.
 */
public class NumericDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	public static final int SHORT = 1;
	public static final int INTEGER = 2;
	public static final int LONG = 3;
	public static final int DOUBLE = 4;

	private final int m_type;
	private final boolean m_positiveOnly;

	/**
	 * @param type {@link #SHORT}, {@link #INTEGER}, {@link #LONG} or {@link #DOUBLE}.
	 * @param positiveOnly true to refuse a minus sign.
	 */
	public NumericDocument(int type, boolean positiveOnly) {
		m_type = type;
		m_positiveOnly = positiveOnly;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		String current = getText(0, getLength());
		String next = current.substring(0, offset) + str + current.substring(offset);
		if (X_isPrefix(next)) {
			super.insertString(offset, str, a);
		}
	}

	/**
	 * @return whether the whole text is a number of the type.
	 */
	public boolean isValid() {
		return X_parse(X_text()) != null;
	}

	/**
	 * @return the number, or null when the text is not an int.
	 */
	public Integer getInteger() {
		Number n = X_parse(X_text());
		return n == null || n.longValue() != n.intValue() || m_type == DOUBLE ? null : Integer.valueOf(n.intValue());
	}

	/**
	 * @return the number, or null when the text is not a whole number.
	 */
	public Long getLong() {
		Number n = X_parse(X_text());
		return n == null || m_type == DOUBLE ? null : Long.valueOf(n.longValue());
	}

	public Double getDouble() {
		Number n = X_parse(X_text());
		return n == null ? null : Double.valueOf(n.doubleValue());
	}

	private String X_text() {
		try {
			return getText(0, getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	private boolean X_isPrefix(String text) {
		if (text.isEmpty() || (!m_positiveOnly && text.equals("-"))) {
			return true;
		}
		if (m_type == DOUBLE && (text.endsWith(".") || text.endsWith("e") || text.endsWith("E") || text.endsWith("-"))) {
			return X_parse(text + "0") != null;
		}
		return X_parse(text) != null;
	}

	private Number X_parse(String text) {
		if (text.isEmpty() || (m_positiveOnly && text.startsWith("-")) || text.startsWith("+") || text.trim().length() != text.length()) {
			return null;
		}
		try {
			switch (m_type) {
			case SHORT:
				return Short.valueOf(text);
			case INTEGER:
				return Integer.valueOf(text);
			case LONG:
				return Long.valueOf(text);
			default:
				return Double.valueOf(text);
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

package com.talnoro.utils;

import java.util.TreeSet;

/**
 * An ordered set of whole numbers written as a list of values and ranges, such as "1-3,5,8-9".
 * The numbers are Longs; {@link #toString()} gives the same compact form.
 */
public class NumericSet extends TreeSet<Long> {

	private static final long serialVersionUID = 1L;

	public NumericSet() {
	}

	/**
	 * @throws IllegalArgumentException when the text is no such list
	 */
	public NumericSet(final String text) {
		if (text == null) {
			throw new IllegalArgumentException("null");
		}
		for (final String part : text.split(",")) {
			final String p = part.trim();
			if (p.isEmpty()) {
				continue;
			}
			final int dash = p.indexOf('-', 1);
			try {
				if (dash < 0) {
					add(Long.valueOf(p));
				} else {
					final long from = Long.parseLong(p.substring(0, dash).trim());
					final long to = Long.parseLong(p.substring(dash + 1).trim());
					if (to < from) {
						throw new IllegalArgumentException("Descending range: " + p);
					}
					for (long i = from; i <= to; i++) {
						add(Long.valueOf(i));
					}
				}
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException("Not a number or range: " + p, e);
			}
		}
	}

	/** True when the text is a list of numbers and ranges. */
	public static boolean isValid(final String text) {
		try {
			new NumericSet(text);
			return true;
		} catch (final IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		Long start = null;
		long end = 0;
		for (final Long n : this) {
			if (start != null && n.longValue() == end + 1) {
				end = n.longValue();
				continue;
			}
			if (start != null) {
				append(sb, start.longValue(), end);
			}
			start = n;
			end = n.longValue();
		}
		if (start != null) {
			append(sb, start.longValue(), end);
		}
		return sb.toString();
	}

	private static void append(final StringBuilder sb, final long start, final long end) {
		if (sb.length() > 0) {
			sb.append(',');
		}
		sb.append(start);
		if (end != start) {
			sb.append('-').append(end);
		}
	}
}

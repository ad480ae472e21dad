/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filter expressions of the iProcess server, in the plain form the program uses: comparisons
 * NAME = "value" (also !=, <>, <, >, <=, >=; the value quoted or bare) joined by AND and OR, AND
 * binding closer. Names are case field names or system fields (SW_CASENUM, SW_PRONAME, ...).
 */
final class Filter {

	private Filter() {
	}

	static boolean matches(String expression, Map<String, String> values) {
		if (expression == null || expression.trim().isEmpty()) {
			return true;
		}
		for (String alternative : split(expression, "OR")) {
			boolean all = true;
			for (String term : split(alternative, "AND")) {
				all &= term(term.trim(), values);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** Splits at a word outside quotes. */
	private static List<String> split(String s, String word) {
		List<String> parts = new ArrayList<>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && s.regionMatches(true, i, " " + word + " ", 0, word.length() + 2)) {
				parts.add(s.substring(start, i));
				start = i + word.length() + 2;
				i = start - 1;
			}
		}
		parts.add(s.substring(start));
		return parts;
	}

	private static boolean term(String term, Map<String, String> values) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)([A-Za-z0-9_]+)\\s*(<>|!=|<=|>=|=|<|>)\\s*(\"(.*)\"|(.*))").matcher(term);
		if (!m.matches()) {
			throw new IllegalArgumentException("Bad filter term: " + term);
		}
		String actual = values.get(m.group(1).toUpperCase());
		String wanted = m.group(4) != null ? m.group(4) : m.group(5).trim();
		if (actual == null) {
			actual = "";
		}
		int cmp;
		try {
			cmp = Double.compare(Double.parseDouble(actual), Double.parseDouble(wanted));
		} catch (NumberFormatException e) {
			cmp = actual.compareTo(wanted);
		}
		switch (m.group(2)) {
		case "=":
			return cmp == 0;
		case "!=":
		case "<>":
			return cmp != 0;
		case "<":
			return cmp < 0;
		case ">":
			return cmp > 0;
		case "<=":
			return cmp <= 0;
		default:
			return cmp >= 0;
		}
	}
}

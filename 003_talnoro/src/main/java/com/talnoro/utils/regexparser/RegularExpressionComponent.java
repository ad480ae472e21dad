/*
 * The constructor parses the expression once by recursive descent into a tree of Node lambdas, and
 * each generateRandomString call walks that tree with a random source, appending to one
 * StringBuilder. Parser keeps a single cursor, m_pos, that alternation, sequence, atom and
 * quantified advance in turn; a level stops at '|' or ')' and leaves those to the level above.
 * getValue builds on this to draw values until the caller's predicate reports one as free.
 */
package com.talnoro.utils.regexparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import com.google.common.base.Predicate;

/**
 * Generates random strings that match a regular expression. Supported: literals, escapes
 * (\d \w \s \D \W \S and escaped characters), '.', character classes with ranges and negation,
 * groups (capturing or "(?:"), alternation, and the quantifiers ? * + {n} {n,} {n,m}. Open-ended
 * quantifiers repeat at most {@value #MAX_EXTRA} times more than their minimum; anchors are
 * ignored.
 */
public class RegularExpressionComponent {

	/**
	 * With '*' a part repeats 0 to 8 times, with '+' 1 to 9, and with {n,} n to n+8.
	 */
	private static final int MAX_EXTRA = 8;
	/**
	 * The number of strings getValue draws before giving up.
	 */
	private static final int MAX_TRIES = 1000;

	private final Node m_root;

	public RegularExpressionComponent(final String regex) throws RegExpParseException {
		if (regex == null) {
			throw new RegExpParseException("No regular expression");
		}
		final Parser p = new Parser(regex);
		m_root = p.alternation();
		// Text left over means a ')' without its '(': for "a)b" the top alternation stops at 1 and
		// this throws.
		if (p.m_pos < regex.length()) {
			throw new RegExpParseException("Unexpected '" + regex.charAt(p.m_pos) + "' at " + p.m_pos + " in " + regex);
		}
	}

	/** A new random string that matches the expression. */
	public String generateRandomString() {
		final StringBuilder sb = new StringBuilder();
		m_root.generate(sb, ThreadLocalRandom.current());
		return sb.toString();
	}

	/**
	 * A value that {@code exists} does not report as taken: the id itself when there is no
	 * expression, else a string generated from it. Null when no free value is found.
	 */
	public static String getValue(final Predicate<String> exists, final String regex, final Number id) throws RegExpParseException {
		if (regex == null || regex.isEmpty()) {
			final String value = String.valueOf(id);
			// With no expression the id's text is the only candidate, so a taken id gives null at
			// once.
			return exists.apply(value) ? null : value;
		}
		final RegularExpressionComponent c = new RegularExpressionComponent(regex);
		// An expression with few outcomes, such as "[ab]" with both taken, uses all 1000 tries and
		// yields null.
		for (int i = 0; i < MAX_TRIES; i++) {
			final String value = c.generateRandomString();
			if (!exists.apply(value)) {
				return value;
			}
		}
		return null;
	}

	private interface Node {
		void generate(StringBuilder sb, Random r);
	}

	private static final class Parser {
		private final String m_re;
		private int m_pos;

		Parser(final String re) {
			m_re = re;
		}

		private boolean more() {
			return m_pos < m_re.length();
		}

		Node alternation() throws RegExpParseException {
			final List<Node> options = new ArrayList<Node>();
			options.add(sequence());
			while (more() && m_re.charAt(m_pos) == '|') {
				m_pos++;
				options.add(sequence());
			}
			if (options.size() == 1) {
				return options.get(0);
			}
			// Each option is chosen with equal chance, whatever its length.
			return (sb, r) -> options.get(r.nextInt(options.size())).generate(sb, r);
		}

		private Node sequence() throws RegExpParseException {
			final List<Node> items = new ArrayList<Node>();
			while (more() && m_re.charAt(m_pos) != '|' && m_re.charAt(m_pos) != ')') {
				final Node atom = atom();
				// Anchors give null and are dropped here, so "^a$" generates just "a".
				if (atom != null) {
					items.add(quantified(atom));
				}
			}
			return (sb, r) -> {
				for (final Node n : items) {
					n.generate(sb, r);
				}
			};
		}

		private Node atom() throws RegExpParseException {
			final char c = m_re.charAt(m_pos++);
			switch (c) {
			case '^':
			case '$':
				return null;
			case '.':
				return chars(printable(), false);
			case '(':
				// The "?:" prefix is skipped, so non-capturing groups generate as capturing ones
				// do.
				if (m_re.startsWith("?:", m_pos)) {
					m_pos += 2;
				}
				final Node inner = alternation();
				if (!more() || m_re.charAt(m_pos) != ')') {
					throw new RegExpParseException("Unclosed group in " + m_re);
				}
				m_pos++;
				return inner;
			case '[':
				return charClass();
			case '\\':
				return escape();
			case '*':
			case '+':
			case '?':
			case '{':
				throw new RegExpParseException("Nothing to repeat at " + (m_pos - 1) + " in " + m_re);
			default:
				return (sb, r) -> sb.append(c);
			}
		}

		private Node escape() throws RegExpParseException {
			if (!more()) {
				throw new RegExpParseException("Trailing backslash in " + m_re);
			}
			final char c = m_re.charAt(m_pos++);
			final String set = classEscape(c);
			if (set != null) {
				// An uppercase escape negates its set over printable ASCII, so \D picks any of the
				// 95 printable characters except the ten digits.
				return chars(set, Character.isUpperCase(c));
			}
			// Other escaped characters stand for themselves, as in \. giving a dot.
			final char literal = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
			return (sb, r) -> sb.append(literal);
		}

		private static String classEscape(final char c) {
			switch (Character.toLowerCase(c)) {
			case 'd':
				return "0123456789";
			case 'w':
				return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_";
			case 's':
				// Only space and tab are generated for \s.
				return " \t";
			default:
				return null;
			}
		}

		private Node charClass() throws RegExpParseException {
			final boolean negate = more() && m_re.charAt(m_pos) == '^';
			if (negate) {
				m_pos++;
			}
			final StringBuilder set = new StringBuilder();
			boolean first = true;
			while (true) {
				if (!more()) {
					throw new RegExpParseException("Unclosed character class in " + m_re);
				}
				char c = m_re.charAt(m_pos++);
				// A ']' right after '[' or '[^' is a member, so "[]a]" yields ']' or 'a'.
				if (c == ']' && !first) {
					break;
				}
				first = false;
				if (c == '\\' && more()) {
					final char e = m_re.charAt(m_pos++);
					final String s = classEscape(e);
					if (s != null && !Character.isUpperCase(e)) {
						set.append(s);
						continue;
					}
					c = e == 'n' ? '\n' : e == 't' ? '\t' : e;
				}
				// A '-' just before ']' is taken literally; otherwise c-end expands to every char
				// between, so "a-c" adds a, b and c.
				if (m_pos + 1 < m_re.length() && m_re.charAt(m_pos) == '-' && m_re.charAt(m_pos + 1) != ']') {
					final char end = m_re.charAt(m_pos + 1);
					m_pos += 2;
					if (end < c) {
						throw new RegExpParseException("Bad range " + c + "-" + end + " in " + m_re);
					}
					for (char x = c; x <= end; x++) {
						set.append(x);
					}
				} else {
					set.append(c);
				}
			}
			return chars(set.toString(), negate);
		}

		private static String printable() {
			final StringBuilder sb = new StringBuilder();
			// Characters 32 (space) to 126 ('~'), 95 in all, are what '.' and every negated set
			// draw from.
			for (char c = ' '; c <= '~'; c++) {
				sb.append(c);
			}
			return sb.toString();
		}

		private static Node chars(final String set, final boolean negate) throws RegExpParseException {
			String choices = set;
			if (negate) {
				final StringBuilder sb = new StringBuilder();
				for (final char c : printable().toCharArray()) {
					if (set.indexOf(c) < 0) {
						sb.append(c);
					}
				}
				choices = sb.toString();
			}
			// A negation that covers every printable character, such as [^ -~], leaves nothing to
			// pick.
			if (choices.isEmpty()) {
				throw new RegExpParseException("Empty character class");
			}
			final String pick = choices;
			return (sb, r) -> sb.append(pick.charAt(r.nextInt(pick.length())));
		}

		private Node quantified(final Node atom) throws RegExpParseException {
			if (!more()) {
				return atom;
			}
			int min;
			int max;
			final char c = m_re.charAt(m_pos);
			if (c == '?') {
				min = 0;
				max = 1;
			} else if (c == '*') {
				min = 0;
				max = MAX_EXTRA;
			} else if (c == '+') {
				min = 1;
				max = 1 + MAX_EXTRA;
			} else if (c == '{') {
				final int close = m_re.indexOf('}', m_pos);
				if (close < 0) {
					throw new RegExpParseException("Unclosed repetition in " + m_re);
				}
				// The -1 limit keeps a trailing empty bound: "{2,}" splits to "2" and "", giving 2
				// to 10, while "{,3}" fails to parse its minimum.
				final String[] bounds = m_re.substring(m_pos + 1, close).split(",", -1);
				try {
					min = Integer.parseInt(bounds[0].trim());
					max = bounds.length == 1 ? min : bounds[1].trim().isEmpty() ? min + MAX_EXTRA : Integer.parseInt(bounds[1].trim());
				} catch (final NumberFormatException e) {
					throw new RegExpParseException("Bad repetition in " + m_re);
				}
				if (max < min || bounds.length > 2) {
					throw new RegExpParseException("Bad repetition in " + m_re);
				}
				// The cursor is left on '}' so the shared step below moves past it as it does for
				// single-character quantifiers.
				m_pos = close;
			} else {
				return atom;
			}
			m_pos++;
			if (more() && (m_re.charAt(m_pos) == '?' || m_re.charAt(m_pos) == '+')) {
				m_pos++; // lazy or possessive: same strings
			}
			final int lo = min;
			final int hi = max;
			return (sb, r) -> {
				// For {2,5} nextInt(4) returns 0 to 3, so the atom is emitted 2 to 5 times.
				final int n = lo + r.nextInt(hi - lo + 1);
				for (int i = 0; i < n; i++) {
					atom.generate(sb, r);
				}
			};
		}
	}
}

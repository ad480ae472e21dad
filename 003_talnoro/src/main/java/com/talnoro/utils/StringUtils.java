package com.talnoro.utils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * String helpers of the framework. Unless a method says otherwise, a null string is treated as
 * empty and gives no exception.
 */
public final class StringUtils {

	public static final String NEWLINE = System.getProperty("line.separator", "\n");

	private static final String HTML_START = "<html>";
	private static final String HTML_END = "</html>";

	private StringUtils() {
	}

	/** True for null, empty or only white space. */
	public static boolean isBlankOrNull(final String s) {
		return s == null || s.trim().isEmpty();
	}

	/** True for null or the empty string. */
	public static boolean isEmptyOrNull(final String s) {
		return s == null || s.isEmpty();
	}

	/** Null-safe equality: two nulls are equal. */
	public static boolean equals(final String a, final String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Null-safe case-insensitive equality, with case folding in the given locale. */
	public static boolean equalsIgnoreCase(final String a, final String b, final Locale locale) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.toUpperCase(locale).equals(b.toUpperCase(locale)) || a.toLowerCase(locale).equals(b.toLowerCase(locale));
	}

	/** Null-safe comparison: null sorts before any string. */
	public static int nullSafeCompare(final String a, final String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/** {@code String.valueOf(o)}, except that null stays null. */
	public static String nullableValueOf(final Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/** Joins the items' string forms with the separator. */
	public static String join(final Iterator<?> items, final String separator) {
		return join(items, separator, Integer.MAX_VALUE);
	}

	/** Joins at most {@code max} of the items' string forms with the separator. */
	public static String join(final Iterator<?> items, final String separator, final int max) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < max && items.hasNext(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items.next());
		}
		return sb.toString();
	}

	public static String join(final Collection<?> items, final String separator) {
		return join(items.iterator(), separator);
	}

	/**
	 * Joins the strings with the separator, putting the escape character before any separator or
	 * escape character inside a string, so that {@link #split(String, char, char)} gives them back.
	 */
	public static String join(final Collection<String> items, final char separator, final char escape) {
		final StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (final String item : items) {
			if (!first) {
				sb.append(separator);
			}
			first = false;
			for (final char c : item.toCharArray()) {
				if (c == separator || c == escape) {
					sb.append(escape);
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits a string made by {@link #join(Collection, char, char)}. An empty string gives an
	 * empty list.
	 */
	public static List<String> split(final String text, final char separator, final char escape) {
		final List<String> ret = new ArrayList<String>();
		if (isEmptyOrNull(text)) {
			return ret;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == escape && i + 1 < text.length()) {
				sb.append(text.charAt(++i));
			} else if (c == separator) {
				ret.add(sb.toString());
				sb = new StringBuilder();
			} else {
				sb.append(c);
			}
		}
		ret.add(sb.toString());
		return ret;
	}

	/** The items' string forms joined with the separator. */
	public static String arrayToString(final Object[] items, final String separator) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/** Every occurrence of {@code find} replaced; a null text stays null. */
	public static String replace(final String text, final String find, final String replacement) {
		if (text == null || isEmptyOrNull(find)) {
			return text;
		}
		return text.replace(find, replacement == null ? "" : replacement);
	}

	/** The number of times the character occurs. */
	public static int count(final String text, final char c) {
		int n = 0;
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) == c) {
					n++;
				}
			}
		}
		return n;
	}

	/** Removes from the end every character that is one of {@code chars}. */
	public static String stripEnd(final String text, final String chars) {
		if (isEmptyOrNull(text) || isEmptyOrNull(chars)) {
			return text;
		}
		int end = text.length();
		while (end > 0 && chars.indexOf(text.charAt(end - 1)) >= 0) {
			end--;
		}
		return text.substring(0, end);
	}

	/** The integer the text holds, or {@code defaultValue} when it holds none. */
	public static int convertStringToInt(final String text, final int defaultValue) {
		if (isBlankOrNull(text)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Matches the whole text against a pattern in which '*' stands for any run of characters and
	 * '?' for any one character.
	 */
	public static boolean wildcardMatch(final String pattern, final String text) {
		if (pattern == null || text == null) {
			return false;
		}
		int p = 0, t = 0, star = -1, mark = 0;
		while (t < text.length()) {
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
				p++;
				t++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				star = p++;
				mark = t;
			} else if (star >= 0) {
				p = star + 1;
				t = ++mark;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}

	/**
	 * Cuts the text to {@code maxLength} characters. With {@code keepEnd} the last characters are
	 * kept rather than the first; with {@code ellipsis} "..." marks where text was cut. Text no
	 * longer than the limit, or null, is returned as it is.
	 */
	public static String truncate(final String text, final int maxLength, final boolean keepEnd, final boolean ellipsis) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		if (keepEnd) {
			return (ellipsis ? "..." : "") + text.substring(text.length() - maxLength);
		}
		return text.substring(0, maxLength) + (ellipsis ? "..." : "");
	}

	/**
	 * Breaks the text into lines of at most {@code width} characters, at spaces where it can;
	 * a word longer than the width is cut. Each line after the first starts with {@code indent}
	 * when that is not null. Existing line breaks are kept.
	 */
	public static List<String> blockFormat(final String text, final int width, final String indent) {
		final List<String> lines = new ArrayList<String>();
		if (text == null) {
			return lines;
		}
		final String prefix = indent == null ? "" : indent;
		for (final String paragraph : text.split("\r?\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				while (word.length() > width) {
					if (line.length() > 0) {
						lines.add(line.toString());
						line = new StringBuilder();
					}
					lines.add(word.substring(0, width));
					word = word.substring(width);
				}
				if (line.length() > 0 && line.length() + 1 + word.length() > width) {
					lines.add(line.toString());
					line = new StringBuilder();
				}
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
			}
			lines.add(line.toString());
		}
		for (int i = 1; i < lines.size(); i++) {
			lines.set(i, prefix + lines.get(i));
		}
		return lines;
	}

	/** The line at the given index (0 is the first), or null when there is none. */
	public static String getLine(final String text, final int index) {
		if (text == null) {
			return null;
		}
		final String[] lines = text.split("\r\n|\r|\n", -1);
		return index >= 0 && index < lines.length ? lines[index] : null;
	}

	/** The non-blank line at the given index among the non-blank lines, or null when there is none. */
	public static String getNonBlankLine(final String text, final int index) {
		if (text == null) {
			return null;
		}
		int n = 0;
		for (final String line : text.split("\r\n|\r|\n")) {
			if (!isBlankOrNull(line) && n++ == index) {
				return line;
			}
		}
		return null;
	}

	/** The lines of a UTF-8 text file. */
	public static List<String> getLines(final File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	/** Wraps the text in html tags so that a Swing component renders it as HTML. */
	public static String wrapToHtml(final String text) {
		if (text == null) {
			return null;
		}
		if (text.regionMatches(true, 0, HTML_START, 0, HTML_START.length())) {
			return text;
		}
		return HTML_START + text + HTML_END;
	}

	/** Wraps the text in html tags, broken into lines of at most {@code width} characters. */
	public static String wrapToHtml(final String text, final int width) {
		if (text == null) {
			return null;
		}
		return wrapToHtml(String.join("<br>", blockFormat(text, width, null)));
	}

	/** The text inside html tags, or the text as it is when it is not wrapped. */
	public static String unwrapFromHtml(final String text) {
		if (text == null) {
			return null;
		}
		final String trimmed = text.trim();
		if (trimmed.regionMatches(true, 0, HTML_START, 0, HTML_START.length())
				&& trimmed.regionMatches(true, trimmed.length() - HTML_END.length(), HTML_END, 0, HTML_END.length())) {
			return trimmed.substring(HTML_START.length(), trimmed.length() - HTML_END.length());
		}
		return text;
	}

	/**
	 * Plain text as HTML that shows it literally: markup characters are escaped and line breaks
	 * become &lt;br&gt;. With {@code preserveSpaces}, spaces and tabs keep their width.
	 */
	public static String convertToHtml(final String text, final boolean preserveSpaces) {
		final StringBuilder sb = new StringBuilder(HTML_START);
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				final char c = text.charAt(i);
				switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\r':
					if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
						i++;
					}
					sb.append("<br>");
					break;
				case '\n': sb.append("<br>"); break;
				case ' ': sb.append(preserveSpaces ? "&nbsp;" : " "); break;
				case '\t': sb.append(preserveSpaces ? "&nbsp;&nbsp;&nbsp;&nbsp;" : "\t"); break;
				default: sb.append(c);
				}
			}
		}
		return sb.append(HTML_END).toString();
	}

	public static String firstUpperCase(final String s) {
		return isEmptyOrNull(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String firstLowerCase(final String s) {
		return isEmptyOrNull(s) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	/** The English plural of a noun: "es" after s, x, z, ch and sh; "ies" for a consonant and y. */
	public static String plural(final String noun) {
		if (isEmptyOrNull(noun)) {
			return noun;
		}
		final String lower = noun.toLowerCase(Locale.ENGLISH);
		if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch") || lower.endsWith("sh")) {
			return noun + "es";
		}
		if (lower.length() > 1 && lower.endsWith("y") && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
			return noun.substring(0, noun.length() - 1) + "ies";
		}
		return noun + "s";
	}

	/** The number followed by its English ordinal suffix: 1st, 2nd, 3rd, 4th, 11th, 21st... */
	public static String getNumberWithOrdinalIndicator(final int n) {
		final int mod100 = Math.abs(n) % 100;
		final int mod10 = Math.abs(n) % 10;
		String suffix = "th";
		if (mod100 < 11 || mod100 > 13) {
			if (mod10 == 1) {
				suffix = "st";
			} else if (mod10 == 2) {
				suffix = "nd";
			} else if (mod10 == 3) {
				suffix = "rd";
			}
		}
		return n + suffix;
	}

	/** The family name of an installed font that can display the whole text, or null. */
	public static String findFontThatCanDisplayString(final String text) {
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		for (final Font font : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
			if (font.canDisplayUpTo(text) < 0) {
				return font.getFamily();
			}
		}
		return null;
	}

	/** Removes one double quote from each end where there is one. */
	public static String stripLeadingAndTrailingQuotes(final String text) {
		if (text == null) {
			return null;
		}
		String s = text;
		if (s.startsWith("\"")) {
			s = s.substring(1);
		}
		if (s.endsWith("\"")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * Reads a text resource of a plug-in: {@code folder/file} in the named bundle when it runs in
	 * OSGi, else on the class path.
	 */
	public static String stringFromFile(final String bundleId, final String folder, final String file, final String encoding) throws IOException {
		final String path = folder.endsWith("/") ? folder + file : folder + "/" + file;
		URL url = null;
		try {
			final Bundle bundle = Platform.getBundle(bundleId);
			if (bundle != null) {
				url = bundle.getEntry(path);
				if (url == null) {
					url = bundle.getResource(path);
				}
			}
		} catch (final RuntimeException | LinkageError e) {
			// not running in OSGi: fall back to the class path
		}
		if (url == null) {
			url = StringUtils.class.getClassLoader().getResource(path);
		}
		if (url == null) {
			throw new IOException("Resource not found: " + bundleId + "/" + path);
		}
		return read(url, Charset.forName(encoding));
	}

	/** The content of the URL as UTF-8 text. */
	public static String stringFromURL(final URL url) throws IOException {
		return read(url, StandardCharsets.UTF_8);
	}

	private static String read(final URL url, final Charset charset) throws IOException {
		try (InputStream in = url.openStream()) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), charset);
		}
	}

	/**
	 * Orders version strings such as "1.10.2" by their numeric parts, so 1.9 comes before 1.10.
	 * Parts that are not numbers compare as text.
	 */
	public static class VersionStringComparator implements Comparator<String> {
		@Override
		public int compare(final String v1, final String v2) {
			final String[] a = v1.split("[.\\-_]");
			final String[] b = v2.split("[.\\-_]");
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				final String x = i < a.length ? a[i] : "0";
				final String y = i < b.length ? b[i] : "0";
				int c;
				try {
					c = Long.compare(Long.parseLong(x), Long.parseLong(y));
				} catch (final NumberFormatException e) {
					c = x.compareTo(y);
				}
				if (c != 0) {
					return c;
				}
			}
			return 0;
		}
	}
}

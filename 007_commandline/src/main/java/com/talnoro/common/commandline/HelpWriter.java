package com.talnoro.common.commandline;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes help text to a {@link Console}: text wrapped to the console width, and blocks of
 * key/value pairs whose keys are aligned in one column and whose values wrap in the next.
 */
public final class HelpWriter {

	/**
	 * Key of an entry that continues the value above it: it is printed with a blank key, and may be
	 * put any number of times.
	 */
	public static final String NO_KEY = "NO_KEY";

	private static final String ARGS_INDENT = "    ";
	private static final String ARGS_SEPARATOR = " ";
	/** Values are never wrapped narrower than this, however long the keys. */
	private static final int MIN_TEXT_WIDTH = 20;

	private HelpWriter() {
	}

	/**
	 * A map, ordered as the map it wraps, that records the length of its longest key so that a
	 * block can be aligned on it. Each {@link HelpWriter#NO_KEY} entry is kept as its own line.
	 */
	public static class MaxKeyLengthMap<V> extends AbstractMap<String, V> {

		private final Map<String, V> map;
		private int maxKeyLength;
		private int continuations;

		public MaxKeyLengthMap(Map<String, V> map) {
			this.map = map;
		}

		@Override
		public V put(String key, V value) {
			if (NO_KEY.equals(key)) {
				return map.put(NO_KEY + '\0' + continuations++, value);
			}
			maxKeyLength = Math.max(maxKeyLength, key.length());
			return map.put(key, value);
		}

		public int getMaxKeyLength() {
			return maxKeyLength;
		}

		@Override
		public Set<Entry<String, V>> entrySet() {
			return map.entrySet();
		}
	}

	/**
	 * Prints the text wrapped at word boundaries to the console width; line breaks in the text are
	 * kept.
	 */
	public static void println(Console console, String text) {
		for (String line : wrap(text, console.getWidth())) {
			console.println(line);
		}
	}

	/**
	 * Prints one line a key: the indent, the key padded to keyWidth, the separator, then the value
	 * wrapped to the rest of the console width, its further lines aligned under its first.
	 */
	public static void printBlock(Console console, String indent, int keyWidth, String separator, Map<String, ?> block) {
		for (Map.Entry<String, ?> entry : block.entrySet()) {
			boolean continuation = entry.getKey().startsWith(NO_KEY + '\0');
			String lead = indent + pad(continuation ? "" : entry.getKey(), keyWidth)
					+ (continuation ? pad("", separator.length()) : separator);
			String blank = pad("", lead.length());
			Object value = entry.getValue();
			List<String> lines = wrap(value == null ? "" : value.toString(), console.getWidth() - lead.length());
			for (int i = 0; i < lines.size(); i++) {
				console.println((i == 0 ? lead : blank) + lines.get(i));
			}
		}
	}

	/**
	 * Prints a title line, then the arguments as an indented block aligned on the longest one.
	 */
	public static void printArgs(Console console, String title, MaxKeyLengthMap<String> args) {
		println(console, title);
		printBlock(console, ARGS_INDENT, args.getMaxKeyLength(), ARGS_SEPARATOR, args);
	}

	private static String pad(String s, int width) {
		StringBuilder b = new StringBuilder(s);
		while (b.length() < width) {
			b.append(' ');
		}
		return b.toString();
	}

	/**
	 * Splits the text into lines of at most width characters, breaking between words; a word
	 * longer than a line is cut.
	 */
	static List<String> wrap(String text, int width) {
		width = Math.max(width, MIN_TEXT_WIDTH);
		List<String> lines = new ArrayList<String>();
		for (String paragraph : (text == null ? "" : text).split("\r?\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.trim().split("\\s+")) {
				while (word.length() > width) {
					if (line.length() > 0) {
						lines.add(line.toString());
						line.setLength(0);
					}
					lines.add(word.substring(0, width));
					word = word.substring(width);
				}
				if (line.length() > 0 && line.length() + 1 + word.length() > width) {
					lines.add(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0 && !word.isEmpty()) {
					line.append(' ');
				}
				line.append(word);
			}
			lines.add(line.toString());
		}
		return lines;
	}
}

package com.talnoro.utils.genericGUI.textfieldvalidation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Accepts a name that can be a file name on every platform the program runs on: not blank, none
 * of the characters \ / : * ? " &lt; &gt; | or control characters, not ending in a dot or a space,
 * and not a name Windows reserves for devices (CON, NUL, COM1...).
 */
public class FileNameOKStrategy implements OKStrategy {

	static final String RESERVED_CHARS = "\\/:*?\"<>|";
	private static final Set<String> RESERVED_NAMES = new HashSet<String>(Arrays.asList("CON", "PRN", "AUX", "NUL", "COM1",
			"COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6",
			"LPT7", "LPT8", "LPT9"));

	/**
	 * @return for a name that already holds reserved characters (one made before they were
	 *         refused), a strategy that lets such a name be kept: it only refuses blank names;
	 *         else the full file name rules.
	 */
	public static OKStrategy createRelaxedIfReservedCharsPresent(String currentName) {
		if (currentName != null && X_firstReservedChar(currentName) >= 0) {
			return new OKStrategy() {
				public Optional<String> isValid(String text) {
					return text == null || text.trim().isEmpty() ? Optional.of("A name is required.") : Optional.<String>empty();
				}
			};
		}
		return new FileNameOKStrategy();
	}

	public Optional<String> isValid(String text) {
		if (text == null || text.trim().isEmpty()) {
			return Optional.of("A name is required.");
		}
		int bad = X_firstReservedChar(text);
		if (bad >= 0) {
			char ch = text.charAt(bad);
			return Optional.of(Character.isISOControl(ch) ? "A name cannot contain control characters."
					: "A name cannot contain the character " + ch + " (none of " + RESERVED_CHARS + ").");
		}
		if (text.endsWith(".") || text.endsWith(" ")) {
			return Optional.of("A name cannot end with a dot or a space.");
		}
		String base = text.indexOf('.') >= 0 ? text.substring(0, text.indexOf('.')) : text;
		if (RESERVED_NAMES.contains(base.trim().toUpperCase(Locale.ENGLISH))) {
			return Optional.of("The name " + text + " is reserved by the operating system.");
		}
		return Optional.empty();
	}

	private static int X_firstReservedChar(String text) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (RESERVED_CHARS.indexOf(ch) >= 0 || Character.isISOControl(ch)) {
				return i;
			}
		}
		return -1;
	}
}

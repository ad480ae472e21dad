package com.talnoro.find;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** A search source with the finder's matching rule. */
public abstract class AbstractSearchSource implements SearchSource {

	/** True where the text contains the target (case ignored) or matches it as a regular expression. */
	public static boolean matches(final String text, final String target) {
		if (text == null || target == null || target.isEmpty()) {
			return false;
		}
		if (text.toLowerCase().contains(target.toLowerCase())) {
			return true;
		}
		try {
			return Pattern.compile(target, Pattern.CASE_INSENSITIVE).matcher(text).find();
		} catch (final PatternSyntaxException e) {
			return false;
		}
	}
}

package com.talnoro.utils.locale;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts strings for people: in the order of the user's locale, with the strength chosen in the
 * preferences ({@link CollatorStrength}). Null sorts first.
 */
public final class LocaleSensitiveStringComparator {

	private LocaleSensitiveStringComparator() {
	}

	/** A comparator with the user's current preference. */
	public static Comparator<String> get() {
		final Collator collator = Collator.getInstance();
		collator.setStrength(CollatorStrength.getUserPreference().getStrength());
		return (a, b) -> {
			if (a == null || b == null) {
				return a == null ? (b == null ? 0 : -1) : 1;
			}
			return collator.compare(a, b);
		};
	}

	/**
	 * A comparator that orders two strings as {@link #get()} does, and passes any other pair to
	 * the delegate.
	 */
	public static <T> Comparator<T> get(final Comparator<T> delegate) {
		final Comparator<String> strings = get();
		return (a, b) -> a instanceof String && b instanceof String ? strings.compare((String) a, (String) b) : delegate.compare(a, b);
	}

	public static int compare(final String a, final String b) {
		return get().compare(a, b);
	}
}

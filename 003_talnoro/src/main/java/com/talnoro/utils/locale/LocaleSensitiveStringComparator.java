package com.talnoro.utils.locale;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts strings for people: in the order of the user's locale, with the strength chosen in the
 * preferences ({@link CollatorStrength}). Null sorts first.
 */
public final class LocaleSensitiveStringComparator implements Comparator<String> {

	private final Collator m_collator;

	private LocaleSensitiveStringComparator(final int strength) {
		m_collator = Collator.getInstance();
		m_collator.setStrength(strength);
	}

	/** A comparator with the user's current preference. */
	public static Comparator<String> get() {
		return new LocaleSensitiveStringComparator(CollatorStrength.getUserPreference().getStrength());
	}

	public static int compare(final String a, final String b) {
		return get().compare(a, b);
	}

	@Override
	public int compare(final String a, final String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return m_collator.compare(a, b);
	}
}

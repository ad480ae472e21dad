package com.talnoro.utils.locale;

import java.text.Collator;

import com.talnoro.preferences.WorkspacePreferences;

/**
 * How finely the user's sort order tells strings apart (the Collator strengths), chosen in the
 * workspace preferences ("Workspace.collator.strength").
 */
public enum CollatorStrength {
	PRIMARY(Collator.PRIMARY, "Letters only: case and accents are ignored"),
	SECONDARY(Collator.SECONDARY, "Letters and accents: case is ignored"),
	TERTIARY(Collator.TERTIARY, "Letters, accents and case"),
	IDENTICAL(Collator.IDENTICAL, "Every difference counts");

	static final String PREFERENCE = "Workspace.collator.strength";

	private final int m_strength;
	private final String m_description;

	CollatorStrength(final int strength, final String description) {
		m_strength = strength;
		m_description = description;
	}

	/** The Collator strength constant. */
	public int getStrength() {
		return m_strength;
	}

	public String getDescription() {
		return m_description;
	}

	/** The strength the user chose; TERTIARY when none or an unknown one is stored. */
	public static CollatorStrength getUserPreference() {
		final String stored = WorkspacePreferences.getInstance().getPreference(PREFERENCE);
		for (final CollatorStrength s : values()) {
			if (s.name().equals(stored)) {
				return s;
			}
		}
		return TERTIARY;
	}
}

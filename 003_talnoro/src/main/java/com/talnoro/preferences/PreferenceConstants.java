package com.talnoro.preferences;

/**
 * The stored values (and the labels) of the three-way preferences that decide whether to ask
 * before something is done.
 */
public final class PreferenceConstants {

	public static final String ALWAYS = "Always"; //$NON-NLS-1$
	public static final String NEVER = "Never"; //$NON-NLS-1$
	public static final String PROMPT = "Prompt"; //$NON-NLS-1$

	private PreferenceConstants() {
	}
}

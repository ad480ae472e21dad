package com.talnoro.ghTester.gui.workspace.preferences;

/**
 * What happens to a message file that is brought into a test step: link to the file, copy its
 * content, or ask each time.
 */
public enum ImportTypePref {
	LINK, COPY, PROMPT;

	/**
	 * @return the choice used until the user sets one: ask each time
	 */
	public static ImportTypePref getDefault() {
		return PROMPT;
	}
}

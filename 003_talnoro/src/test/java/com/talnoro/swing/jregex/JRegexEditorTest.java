package com.talnoro.swing.jregex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The regex editor of the file monitor's beans, headless: matches in the fetched sample. */
class JRegexEditorTest {

	@Test
	void highlightsEveryMatchInTheSampleAndNoneForABadRegex() {
		System.setProperty("java.awt.headless", "true");
		final JRegexEditor editor = new JRegexEditor(() -> "INFO a\nERROR b\nERROR c");
		editor.setRegex("ERROR \\w");
		assertEquals("ERROR \\w", editor.getRegex());
		assertEquals(2, editor.highlight());
		editor.setRegex("ERROR (");
		assertEquals(0, editor.highlight());
	}
}

/*
 * Exercises StreamEntryRenderer.truncateText with a fixed 12-point monospaced font and a plain
 * render context, so widths and line heights stay the same from run to run. Text that fits comes
 * back unchanged, text limited to one line is cut at a word and ends in "...", and a height below
 * one line or blank text gives an empty string.
 */
package com.talnoro.ghTester.homescreen.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import org.junit.jupiter.api.Test;

class StreamEntryRendererTest {

	private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

	@Test
	void textIsCutAtAWordWithAnEllipsisOnlyWhenItDoesNotFit() {
		String text = "Record the traffic between two services and turn it into tests";
		assertEquals(text, StreamEntryRenderer.truncateText(text, 2000, 100, FONT, FRC));

		// One line's height, rounded up, plus one pixel: room for a single line of text but not
		// for two.
		int oneLine = (int) Math.ceil(FONT.getLineMetrics(text, FRC).getHeight()) + 1;
		String cut = StreamEntryRenderer.truncateText(text, 200, oneLine, FONT, FRC);
		assertTrue(cut.endsWith("...") && cut.length() < text.length(), cut);
		assertTrue(text.startsWith(cut.substring(0, cut.length() - 3) + " "), cut);

		// A height of 1 pixel holds no line at all.
		assertEquals("", StreamEntryRenderer.truncateText(text, 200, 1, FONT, FRC));
		assertEquals("", StreamEntryRenderer.truncateText("  ", 200, 100, FONT, FRC));
	}
}

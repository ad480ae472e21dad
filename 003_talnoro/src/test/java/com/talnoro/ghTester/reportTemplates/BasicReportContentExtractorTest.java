package com.talnoro.ghTester.reportTemplates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The stylesheet links that a report fragment copies from a report's head. */
class BasicReportContentExtractorTest {

	@Test
	void reportWithoutHeadHasNoStylesheetLinks() {
		assertTrue(new BasicReportContentExtractor().getCSSLinks(null, "<html><body><p>Passed</p></body></html>").isEmpty());
	}
}

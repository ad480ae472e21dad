package com.talnoro.ghTester.project;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ResultPublishersTest {

	@Test
	void aCopyOfTheProjectsPublishersKeepsPublishingDisabled() {
		final ResultPublishers publishers = new ResultPublishers();
		publishers.setDisableAllPublishing(true);

		assertTrue(publishers.deepClone(null).isDisableAllPublishing());
	}
}

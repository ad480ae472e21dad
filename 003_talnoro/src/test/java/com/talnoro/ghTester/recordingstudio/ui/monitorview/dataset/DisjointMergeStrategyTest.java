package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Chunks of test data merged one below the other, each column starting where the rows so far end. */
class DisjointMergeStrategyTest {

	@Test
	void laterColumnsStartBelowTheRowsAlreadyMergedAndShortColumnsArePadded() {
		final Chunk first = new Chunk(Collections.singletonMap("A", Arrays.asList("a1", "a2")), 2);
		final Chunk second = new Chunk("B", "b1");

		final Chunk merged = new DisjointMergeStrategy().merge(Arrays.asList(first, second));

		final Map<String, List<String>> data = merged.getColumnData();
		assertEquals(3, merged.size());
		assertEquals(Arrays.asList("a1", "a2", null), data.get("A"));
		assertEquals(Arrays.asList(null, null, "b1"), data.get("B"));
	}
}

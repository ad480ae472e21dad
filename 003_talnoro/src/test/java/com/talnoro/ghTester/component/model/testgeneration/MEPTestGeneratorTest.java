/*
 * Works out how many tests the generator plans for a field structure, in each structure mode, by
 * reading the total work it reports to its progress monitor. The helper interrupts the current
 * thread before it calls generateTests. It clears the flag afterwards and returns the captured
 * total.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator.GenerationMode;

/** The structure combinations that the create tests wizard asks the generator for. */
class MEPTestGeneratorTest {

	/** The number of tests the generator plans; the interrupted thread stops it before the first is built. */
	private static int plannedTests(final GenerationMode structureMode, final Map<String, List<Integer>> structure) {
		// A one-element array lets the anonymous monitor hand the total back, since an inner class
		// can only capture effectively final locals.
		final int[] total = new int[1];
		// Only beginTask is overridden, to record totalWork; every other monitor call keeps the
		// null monitor's behaviour.
		final MEPTestGenerator generator = new MEPTestGenerator(null, null, null, null, new NullProgressMonitor() {
			@Override
			public void beginTask(final String name, final int totalWork) {
				total[0] = totalWork;
			}
		}, null, null, null, null, false, false);
		Thread.currentThread().interrupt();
		generator.generateTests(structureMode, structure, GenerationMode.MINIMAL_COVERAGE, GenerationMode.FIXED,
				Collections.<String, IContentsCommand>emptyMap());
		// Thread.interrupted clears the flag in case the generator left it set, so later waits on
		// this thread are not cut short.
		Thread.interrupted();
		return total[0];
	}

	@Test
	void aFieldWithNoOccurrenceOptionsAddsNoCombinations() {
		final Map<String, List<Integer>> structure = new HashMap<>();
		structure.put("Order/item", Arrays.asList(1, 2));
		// The note field has an empty occurrence list, and the assertions expect it to add
		// nothing: both modes plan the 2 tests that the item field's occurrences 1 and 2 give.
		structure.put("Order/note", Collections.<Integer>emptyList());

		// assertTimeoutPreemptively runs the lambda on a separate thread, so the interrupt and its
		// clearing in plannedTests happen there and not on the test thread.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			assertEquals(2, plannedTests(GenerationMode.ALL_COMBINATIONS, structure));
			assertEquals(2, plannedTests(GenerationMode.MINIMAL_COVERAGE, structure));
		});
	}
}

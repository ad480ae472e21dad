/*
 * Checks that IteratorCompilationUtils.addTimeoutValidationErrors returns true when an enabled
 * limit holds a value that isn't a number. It returns false when the only enabled limit is valid.
 */
package com.talnoro.ghTester.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.results.model.NullResultsWriter;

import org.junit.jupiter.api.Test;

/** An iterate action's time limits are checked as it compiles, each only where its own box is ticked. */
class IteratorCompilationUtilsTest {

	@Test
	void eachTimeLimitIsCheckedOnlyWhereItIsEnabled() {
		final IterateActionParameter totalOnly = new IterateActionParameter();
		totalOnly.setV5useMaxTotalIterationTime(true);
		totalOnly.setV5maxTotalIterationTime("abc");
		// The first argument is null, and a CompileContext over a NullResultsWriter is the only
		// context the call is given.
		assertTrue(IteratorCompilationUtils.addTimeoutValidationErrors(null, new CompileContext(new NullResultsWriter(), false), totalOnly));

		final IterateActionParameter perIterationOnly = new IterateActionParameter();
		perIterationOnly.setV5useMaxIterationTime(true);
		perIterationOnly.setV5maxIterationTime("2");
		// The total limit is blank and its flag is left unset, so the false result shows it is
		// skipped while the enabled per-iteration value of 2 passes.
		perIterationOnly.setV5maxTotalIterationTime("");
		assertFalse(IteratorCompilationUtils.addTimeoutValidationErrors(null, new CompileContext(new NullResultsWriter(), false), perIterationOnly));
	}
}

/*
 * Checks that StartTaskResult.isLibraryRelatedProblem is true when a list holds a LibraryProblem
 * or a NoLibraryDefinedProblem, even among other problems, and false for a list that holds only
 * other problems.
 */
package com.talnoro.ghTester.commandline.remoteworkspace;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.project.core.LibraryProblem;
import com.talnoro.ghTester.project.core.NoLibraryDefinedProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.SimpleProblem;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTaskResultTest {

	@Test
	void onlyMissingOrUndefinedLibrariesCountAsLibraryProblems() {
		Problem other = new SimpleProblem("bad field", Problem.ERROR, "test", "compile");
		assertFalse(StartTaskResult.isLibraryRelatedProblem(List.of(other)));
		// One library problem is enough, whatever else the list holds.
		assertTrue(StartTaskResult.isLibraryRelatedProblem(List.of(other, new LibraryProblem(new File("mq.jar"), "mq", "MQ"))));
		assertTrue(StartTaskResult.isLibraryRelatedProblem(List.of(new NoLibraryDefinedProblem("mq", "MQ"))));
	}
}

package com.talnoro.problems;

/** Told when the number of problems in a model changes. */
public interface ProblemsModelListener {

	void numberOfProblemsModified(int numberOfProblems);
}

package com.talnoro.problems;

/** Where a problem comes from: a resource, a monitor, an import. Its toString names it to the user. */
public interface ProblemSource {

	/** @return a description of the source for the user; by default its toString */
	default String getDescription() {
		return toString();
	}
}

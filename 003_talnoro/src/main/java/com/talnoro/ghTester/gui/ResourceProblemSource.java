/*
 * A problem source that can return the editable resource it concerns.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.problems.ProblemSource;

public interface ResourceProblemSource extends ProblemSource {
	EditableResource getResource();
}

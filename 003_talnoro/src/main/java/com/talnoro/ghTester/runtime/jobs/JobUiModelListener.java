/*
 * Lets model listeners learn of selection changes, ignoring them by default.
 */
package com.talnoro.ghTester.runtime.jobs;

public interface JobUiModelListener extends JobModelListener {
	default void jobSelectionChanged(ILaunch newSelection, ILaunch oldSelection) {};
}

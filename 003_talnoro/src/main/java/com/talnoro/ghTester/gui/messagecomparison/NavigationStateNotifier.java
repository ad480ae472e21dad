/*
 * Told which merged node is now the selected difference.
 */
package com.talnoro.ghTester.gui.messagecomparison;

public interface NavigationStateNotifier {
	void selectedDifferenceChanged(MergedMessageNode selectedNode);
}

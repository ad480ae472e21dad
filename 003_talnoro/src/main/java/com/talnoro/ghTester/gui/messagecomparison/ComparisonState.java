/*
 * Contract for one comparison state: it supplies a description, background colour and preference,
 * counts differences in total and at a merged node, says whether it applies to a node on a given
 * side, and names previous and next action types.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.workspace.preferences.MessageComparisonPreferencesEnum;
import com.talnoro.node.NodeActionType;

import java.awt.Color;

public interface ComparisonState {
	int calculateDifferenceTotal();
	boolean appliesToNode(MergedMessageNode mergedMessageNode, MessageComparatorTreeTable.Side side);
	String getDescription();
	Color getBackgroundColor();
	MessageComparisonPreferencesEnum getPreference();
	int calculateCurrentDifference(MergedMessageNode mergedMessageNode);
	NodeActionType getPreviousActionType();
	NodeActionType getNextActionType();
	
}

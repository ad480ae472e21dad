package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable.Side;
import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.node.NodeActionType;

import java.awt.Color;

/**
 * Represents a state of a message comparator differences.
 *
 *  @see ComparatorNodeStateFactory
 *
 * @see ComparatorColourPreference
 *
 */
public interface ComparatorNodeState {

	/**
	 * Indicates whether the state applies to the {@code messageNode} instance.
	 *
	 * @param messageNode
	 *            the node to be tested.
	 * @param side
	 *            the side of the messageNode's tree.
	 *
	 * @return <code>true</code> if the state applies to the instance false
	 * otherwise.
	 */
	boolean appliesToNode(MergedMessageNode messageNode, Side side);

	/**
	 * Retrieves the index of the difference for the {@code messageNode}
	 * instance.
	 *
	 * @return the index of the difference.
	 */
	int calculateStateDifferenceIndex(MergedMessageNode messageNode);

	/**
	 * Retrieves the total number of differences.
	 *
	 * @return the total number of differences.
	 */
	int calculateStateDifferenceTotal();

	/**
	 * @return a description associated with this state.
	 */
	String getDescription();

	/**
	 * @return a background color associated with this state.
	 */
	Color getBackgroundColor();

	/**
	 * Retrieves a colour preference type associated with this state.
	 *
	 * @return the preference type.
	 */
	ComparatorColourPreference getColourPreference();

	/**
	 * Retrieves a action type associated with moving to the next field in this
	 * state.
	 *
	 * @return the action type.
	 */
	NodeActionType getNextActionType();

	/**
	 * Retrieves a action type associated with moving to the previous field in
	 * this state.
	 *
	 * @return the action type.
	 */
	NodeActionType getPreviousActionType();

}

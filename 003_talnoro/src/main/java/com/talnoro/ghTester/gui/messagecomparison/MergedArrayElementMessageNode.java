package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.fieldactions.FieldActionProcessingContext;

/**
 * Specialisation of {@link MergedMessageNode} for an element of an array.
 */
public class MergedArrayElementMessageNode extends MergedMessageNode {

	/**
	 * Differs only in type. equals compares getClass, so this never equals a plain
	 * MergedMessageNode with the same path.
	 */
	MergedArrayElementMessageNode(FieldActionProcessingContext context, LeftMessageNodeData leftData, MessageNodeData rightData) {
		super(context, leftData, rightData);
	}

}

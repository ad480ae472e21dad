/*
 * Builds merged comparison nodes from a left and a right field node. The left field node, together
 * with its field action category, and the right field node are each converted to node data and
 * passed, with the processing context, to a merged node constructor.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;

public class MergedMessageNodeFactory {
	
	public static MergedMessageNode createNode(FieldActionProcessingContext processingContext, MessageFieldNode left, MessageFieldNode right, FieldActionCategory category) {
		return new MergedMessageNode(processingContext, MergedMessageNodeUtils.createLeftNodeData(left, category), MergedMessageNodeUtils.createNodeData(right));
	}
	
	/**
	 * Takes the same inputs as createNode; only the type of node built differs.
	 */
	public static MergedArrayElementMessageNode createArrayElementNode(FieldActionProcessingContext processingContext, MessageFieldNode left, MessageFieldNode right, FieldActionCategory category) {
        return new MergedArrayElementMessageNode(processingContext, MergedMessageNodeUtils.createLeftNodeData(left, category), MergedMessageNodeUtils.createNodeData(right));
    }
}

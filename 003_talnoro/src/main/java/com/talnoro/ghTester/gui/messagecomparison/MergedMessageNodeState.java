package com.talnoro.ghTester.gui.messagecomparison;

/**
 * This interface describes the state of a particular merged message node
 * as result of a comparison performed as part of a message assertion
 * validation.
 */
public interface MergedMessageNodeState {
    
	/**
	 * These values describe the links associated with a given node, and
	 * are used to provide a sense of where the node is present and where it 
	 * - if anywhere - is absent
	 */
	public enum Present {BOTH, RIGHT_ONLY, LEFT_ONLY}

	/**
	 * Answers whether the node is logically ignored for comparison
	 */
	boolean isIgnored();

	/**
	 * Answers whether the contents of the node have been modified
	 */
	boolean isModified();

	/**
	 * Answers whether the node's own action results contain an error
	 */
	boolean isContainsError();

	/**
	 * Answers whether this node is present on the right or left hand side
	 */
	MergedMessageNodeState.Present getLinkState();

	/**
	 * Answers whether the node is in an error path, i.e. contains an error
	 * or one of its descendants contains an error
	 */
	boolean isInErrorPath();

	/**
	 * Indicates whether the message node is different from the corresponding node
	 * on the left hand side
	 */
	boolean isChanged();
	
	/**
	 * Indicates if the node is removed from the left hand side 
	 */
	boolean isRemoved();
	
	/**
	 * Indicates if the node is added from the right hand side 
	 */
	boolean isAdded();

	/**
	 * Answers whether the node's message validation is set to ignore extra fields.
	 */
	boolean isIgnoreExtraFields();

	/**
	 * Answers whether the node's message validation ignores fields that are not present. If so, no
	 * descendant is reported as removed.
	 */
	boolean isIgnoreMissingFields();

	/**
	 * Answers whether the left hand field is optional. Such a node and its descendants are never
	 * reported as removed.
	 */
	boolean isFieldOptional();

}

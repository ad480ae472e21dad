package com.talnoro.fieldactions;

import java.util.List;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Chooses which of an expected node's actions a {@link MessageActionProcessor} runs: the field
 * actions of a validation, the filters of a filter, and in which context each one runs.
 */
public interface MessageActionProcessorPhaser {

	/** @return the actions of the expected node that this phase holds, in the order they run */
	List<FieldAction> getActions(MessageFieldNode expected);

	/** @return true when the action, one of {@link #getActions}, runs in the context */
	boolean isRun(FieldAction action, FieldActionProcessingContext context);
}

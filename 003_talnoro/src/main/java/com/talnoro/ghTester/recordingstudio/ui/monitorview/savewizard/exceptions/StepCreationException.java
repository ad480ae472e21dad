/*
 * Exception that records which wizard item and message envelope were being processed when a step
 * could not be created, with the underlying failure passed to the superclass as its cause.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.utils.throwable.GHException;

public class StepCreationException extends GHException {
	private final RecordingStudioWizardItem item;
	private final Envelope<MessageFieldNode> messageNode;

	/**
	 * The first argument is stored as the value returned by getItem. Neither reference is checked,
	 * so either one may be null.
	 */
	public StepCreationException(RecordingStudioWizardItem observableEvent, Envelope<MessageFieldNode> messageNode, Throwable cause) {
		super(cause);
		this.item = observableEvent;
		this.messageNode = messageNode;
	}

	public RecordingStudioWizardItem getItem() {
		return item;
	}

	public Envelope<MessageFieldNode> getMessageNode() {
		return messageNode;
	}
}

package com.talnoro.a3.a3utils.contentrecognition.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Recognises content of one format in the fields of messages.
 */
public interface IContentRecognition {

	/** @return how sure the recogniser is that the node's content is in its format: 0 for not at all, higher for surer */
	int getConfidence(MessageFieldNode node);
}

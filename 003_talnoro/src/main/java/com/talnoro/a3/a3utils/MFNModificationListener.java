package com.talnoro.a3.a3utils;

/**
 * Is told, while the field actions of a message to send run, of the optional fields that are to be
 * left out of the message, such as those whose value came out empty.
 */
public interface MFNModificationListener {

	/** Takes no note. */
	MFNModificationListener NONE = node -> {
	};

	void removeOptionalField(MessageFieldNode node);
}

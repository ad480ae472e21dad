package com.talnoro.a3.a3utils;

/**
 * An envelope of message field nodes, with the ID of the message formatter that reads and writes
 * the message ({@link MessageFormatterManager#getFormatter(String)}).
 */
public interface FormattedEnvelope extends Envelope<MessageFieldNode> {

	String getFormatter();
}

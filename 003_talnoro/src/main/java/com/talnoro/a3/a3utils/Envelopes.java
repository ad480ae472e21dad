package com.talnoro.a3.a3utils;

/**
 * Creates envelopes of message field nodes.
 */
public final class Envelopes {

	private Envelopes() {
	}

	/** @return an envelope of two new empty message nodes */
	public static <T extends MessageFieldNode> Envelope<T> create() {
		@SuppressWarnings("unchecked")
		final Envelope<T> ret = (Envelope<T>) create(MessageFieldNodes.create(), MessageFieldNodes.create());
		return ret;
	}

	public static <T> Envelope<T> create(final T header, final T body) {
		return new Envelope<T>() {
			@Override
			public T getHeader() {
				return header;
			}

			@Override
			public T getBody() {
				return body;
			}
		};
	}

	/** @return the envelope, or an empty one in place of null */
	public static Envelope<MessageFieldNode> nilOr(final Envelope<MessageFieldNode> envelope) {
		return envelope == null ? Envelopes.<MessageFieldNode> create() : envelope;
	}
}

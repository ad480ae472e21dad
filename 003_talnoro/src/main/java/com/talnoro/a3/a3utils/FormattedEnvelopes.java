package com.talnoro.a3.a3utils;

/**
 * Creates formatted envelopes.
 */
public final class FormattedEnvelopes {

	private FormattedEnvelopes() {
	}

	public static FormattedEnvelope create(final MessageFieldNode header, final MessageFieldNode body, final String formatter) {
		return new FormattedEnvelope() {
			@Override
			public MessageFieldNode getHeader() {
				return header;
			}

			@Override
			public MessageFieldNode getBody() {
				return body;
			}

			@Override
			public String getFormatter() {
				return formatter;
			}
		};
	}

	/** @return an envelope of the two nodes with no formatter */
	public static FormattedEnvelope create(final MessageFieldNode header, final MessageFieldNode body) {
		return create(header, body, null);
	}

	public static FormattedEnvelope create(final Envelope<MessageFieldNode> envelope, final String formatter) {
		return create(envelope.getHeader(), envelope.getBody(), formatter);
	}

	/** @return the envelope itself when it is formatted already, else one with no formatter */
	public static FormattedEnvelope create(final Envelope<MessageFieldNode> envelope) {
		if (envelope instanceof FormattedEnvelope) {
			return (FormattedEnvelope) envelope;
		}
		return create(envelope, null);
	}
}

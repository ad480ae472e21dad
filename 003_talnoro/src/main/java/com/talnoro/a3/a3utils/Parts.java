package com.talnoro.a3.a3utils;

/**
 * The parts of an envelope.
 */
public enum Parts implements Part {
	HEADER {
		@Override
		public <T> T of(final Envelope<T> envelope) {
			return envelope.getHeader();
		}
	},
	BODY {
		@Override
		public <T> T of(final Envelope<T> envelope) {
			return envelope.getBody();
		}
	};

	/** @return this part of the envelope */
	public abstract <T> T of(Envelope<T> envelope);

	/** @return the part stored under the name; BODY for a missing or unknown name */
	public static Part valueOfWithDefault(final String name) {
		for (final Parts part : values()) {
			if (part.name().equals(name)) {
				return part;
			}
		}
		return BODY;
	}
}

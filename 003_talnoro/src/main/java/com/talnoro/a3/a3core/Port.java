package com.talnoro.a3.a3core;

/**
 * A port that a stub listens on once published into a container: a fixed number, or a future one
 * whose number is chosen at publishing time among those still free.
 */
public interface Port {

	enum IpProtocol {
		TCP, UDP;

		/** @return the protocol as container descriptions write it */
		public String toExposeString() {
			return name();
		}
	}

	boolean isFixed();

	boolean isFuturePort();

	/** @throws IllegalStateException when the port is not fixed */
	FixedPort toFixedPort();

	/** @throws IllegalStateException when the port is not a future one */
	FuturePort toFuturePort();
}

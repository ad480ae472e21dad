package com.ibm.greenhat.metric.client;

/**
 * Leave to handle one metered event. {@link #issue()} obtains it from the issuer (it may wait
 * there); {@link #spend()} or {@link #spend(Metric)} reports what the event used.
 */
public interface Permit {

	/**
	 * The permit of work that is not metered (a context outside any stub, or a session the server
	 * licence covers): issuing and spending it do nothing.
	 */
	Permit NONE = new Permit() {
		@Override
		public void issue() {
		}

		@Override
		public void spend() {
		}

		@Override
		public void spend(Metric metric) {
		}

		@Override
		public String toString() {
			return "Permit.NONE";
		}
	};

	/**
	 * Obtains the permit, waiting while the issuer withholds it.
	 *
	 * @throws ConfigurationException where no permit can be asked for
	 * @throws InterruptedException where the wait is interrupted
	 */
	void issue() throws ConfigurationException, InterruptedException;

	/** Spends the permit on the tracker's own metric unit. */
	void spend();

	/** Spends the permit on the given metric. */
	void spend(Metric metric);
}

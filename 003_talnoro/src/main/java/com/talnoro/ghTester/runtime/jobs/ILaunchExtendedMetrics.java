package com.talnoro.ghTester.runtime.jobs;

/**
 * An object that provides more metrics on an {@link ILaunch} object.
 *
 */
public interface ILaunchExtendedMetrics {
	/**
	 * Listener that will be notified when new metrics are available.
	 *
	 */
	interface MetricsListener {

		/**
		 * Callback issued when the extended properties of the given launch have changed.
		 *
		 * @param launchMetrics
		 * 		The metrics provided for the launch.
		 */
		void metricsChanged(final ILaunchExtendedMetrics launchMetrics);
	}

	/**
	 * Adds a listener for changes to the extended metrics.
	 *
	 * @param listener
	 * 		The listener to add.
	 */
	void addMetricsListener(final MetricsListener listener);

	/**
	 * Removes a listeners for changes to the extended metrics.
	 *
	 * @param listener
	 * 		The listener to remove.
	 */
	void removeMetricsListener(final MetricsListener listener);

	/**
	 * Get the total count of the extended metrics events added
	 * @return the total count
	 */
	int getEventCount();

	/**
	 * Get the chargeable events count
	 * @return the chargeable events count
	 */
	int getChargeableEventsCount();
}

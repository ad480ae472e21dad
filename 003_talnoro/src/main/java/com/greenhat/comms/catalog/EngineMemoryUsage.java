package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** Sent by an engine from time to time: its maximum and its average memory use, in bytes. */
public class EngineMemoryUsage extends Message {

	private static final long serialVersionUID = 1L;

	private final long maxMemory;
	private final long averageConsumption;

	public EngineMemoryUsage(final long maxMemory, final long averageConsumption) {
		this.maxMemory = maxMemory;
		this.averageConsumption = averageConsumption;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	public long getAverageConsumption() {
		return averageConsumption;
	}
}

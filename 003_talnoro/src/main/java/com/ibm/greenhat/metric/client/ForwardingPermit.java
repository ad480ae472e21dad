package com.ibm.greenhat.metric.client;

/** A permit that hands every call to another; subclasses add to some calls. */
public abstract class ForwardingPermit implements Permit {

	protected abstract Permit delegate();

	@Override
	public void issue() throws ConfigurationException, InterruptedException {
		delegate().issue();
	}

	@Override
	public void spend() {
		delegate().spend();
	}

	@Override
	public void spend(Metric metric) {
		delegate().spend(metric);
	}
}

/*
 * Wraps another permit issuer so that each permit it hands out also counts events. A successful
 * issue adds to the event count. A plain spend, or a spend of a non-free metric, adds to the
 * chargeable count. Each counted change notifies the registered metrics listeners with this
 * issuer, on the thread that made the call.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.runtime.jobs.ILaunchExtendedMetrics;
import com.ibm.greenhat.metric.client.ConfigurationException;
import com.ibm.greenhat.metric.client.ForwardingPermit;
import com.ibm.greenhat.metric.client.Metric;
import com.ibm.greenhat.metric.client.Permit;
import com.ibm.greenhat.metric.client.PermitIssuer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decorates an existing PermitIssuer so that
 * we can query how many chargeable (and all) events have been issued. 
 */
public class StubCountingPermitIssuer implements ILaunchExtendedMetrics, PermitIssuer {
	
	private final AtomicInteger issued = new AtomicInteger(0); 
	private final AtomicInteger spent = new AtomicInteger(0);
	/**
	 * The copy-on-write list lets listeners be added or removed while fireMetricsChanged iterates,
	 * without a ConcurrentModificationException.
	 */
	private final List<MetricsListener> listeners = new CopyOnWriteArrayList<>(); 
	 
	private final PermitIssuer delegate;
	
	public StubCountingPermitIssuer(PermitIssuer delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public int getEventCount() {
		return issued.get();
	}

	@Override
	public int getChargeableEventsCount() {
		return spent.get();
	}

	@Override
	public void addMetricsListener(MetricsListener l) {
		listeners.add(l);
	}

	@Override
	public void removeMetricsListener(MetricsListener l) {
		listeners.remove(l);
	}
	
	private final void fireMetricsChanged() {
		for(MetricsListener l: listeners) {
			l.metricsChanged(this);
		}
	}
	
	@Override
	public Permit newPermit() {
		// One delegate permit is fetched for each call, and the returned wrapper forwards every
		// call to it.
		final Permit permit = this.delegate.newPermit();
		return new ForwardingPermit() {
			
			@Override
			protected Permit delegate() {
				return permit;
			}
			
			@Override
			public void issue() throws ConfigurationException, InterruptedException {
				// Counting comes after the delegate call, so an issue that throws is neither
				// counted nor reported.
				super.issue();
				issued.incrementAndGet();
				fireMetricsChanged();
			}
			
			@Override
			public void spend() {
				// The spend that takes no metric is always counted as chargeable.
				super.spend();
				spent.incrementAndGet();
				fireMetricsChanged();
			}
			
			@Override
			public void spend(Metric metric) {
				super.spend(metric);
				// Free metrics are still spent on the delegate but are neither counted nor
				// reported.
				if(!metric.isFree()) {
					spent.incrementAndGet();
					fireMetricsChanged();
				}
			}
		};
	}

	
}

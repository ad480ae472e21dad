package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.utils.PairValue;
import com.greenhat.vie.comms.proxy.Proxy;

import java.util.List;

/**
 * @see {@link VIEProxyEventServer}
 *
 */
public interface VIEEventSupport {
	/**
	 * Create a (list of) {@link UnmaskedMonitorEvent}s for the VIE event.
	 *
	 * @param source A string that identifies the source of the event.
	 * @param correlationId The correlation id for this event
	 * @param properties List of event specific properties.
	 * @param recordedEvent The recorded event.
	 * @return A collection of MonitorEvents.
	 */
	List<UnmaskedMonitorEvent> createEvent(String source, String correlationId, List<PairValue<String, String>> properties, Proxy.RecordedEvent recordedEvent) throws Exception;

	/**
	 * Identifies if this event support implementation provides for eager recording
	 * of events. If a given implementation does eager recording it may produce multiple
	 * events per single logical message (and it is possibly to fully reconstruct the
	 * original message from the set of produced MonitorEvent objects) it may starting
	 * producing evenst when only part of the message has arrived. In contrast deferred
	 * recording will defer creating events until all information is available which
	 * makes it possible to generate higher level events which may relate multiple messages
	 *
	 * @return true if eager recording is supported else false
	 */
	boolean isEagerRecordingSupported();

	/**
	 * Determine the type of proxy this support type can be directed onto
	 *
	 * @return The type of proxy that recording should occur against
	 */
	Proxy.ProxyType getProxyType();
}

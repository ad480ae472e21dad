/*
 * Posts a "started" form carrying the process ID and event address to the monitor address, in the
 * format that HTTPEventPOSTProcessor decodes. A null event address is left out of the form, and
 * the answer's parameters are discarded.
 */
package com.talnoro.appfactory.http;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;

/**
 * Posts an application's events to the address that monitors it; see
 * {@link HTTPEventPOSTProcessor}.
 */
public class HTTPEventAPI {

	private final String m_eventURL;

	public HTTPEventAPI(String eventURL) {
		m_eventURL = eventURL;
	}

	public void fireApplicationStarted(ApplicationStartedEvent event) throws APIException {
		Utils.post(m_eventURL, Utils.body(HTTPEventPOSTProcessor.EVENT, HTTPEventPOSTProcessor.STARTED,
				HTTPEventPOSTProcessor.PROCESS_ID, String.valueOf(event.getProcessId()),
				HTTPEventPOSTProcessor.EVENT_URL, event.getEventURL()));
	}
}

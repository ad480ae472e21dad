/*
 * Acts as a POST handler for one path. It matches the request path, parses the form body with the
 * request's charset and answers 200 at once. It then builds the event object for the named kind
 * and passes it to the processor. HTTPEventAPI writes its forms with these same constants.
 */
package com.talnoro.appfactory.http;

import com.talnoro.appfactory.ApplicationFactoryEventProcessor;
import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.RequestUtils;
import com.talnoro.webserver.URLUtils;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Takes the events posted to one monitor address and hands them to a processor. An event is a
 * form with the parameter "event" (started, exited, heartbeat, suspended or message), the
 * "processId" and the event's own values.
 */
public class HTTPEventPOSTProcessor implements POSTProcessor {

	static final String EVENT = "event";
	static final String PROCESS_ID = "processId";
	static final String EVENT_URL = "eventURL";
	static final String EXIT_CODE = "exitCode";
	static final String LEVEL = "level";
	static final String MESSAGE = "message";
	static final String STARTED = "started";
	static final String EXITED = "exited";
	static final String HEARTBEAT = "heartbeat";
	static final String SUSPENDED = "suspended";

	private final ApplicationFactoryEventProcessor m_processor;
	private final String m_path;

	/**
	 * @param monitorURL the address whose posts are taken
	 */
	public HTTPEventPOSTProcessor(ApplicationFactoryEventProcessor processor, URL monitorURL) {
		m_processor = processor;
		// Only the path is kept, so host and port play no part in matching.
		m_path = monitorURL.getPath();
	}

	@Override
	public boolean processPOSTRequest(Request request, byte[] body, Socket socket) throws IOException {
		String uri = request.getUri();
		int query = uri.indexOf('?');
		// The query string is cut off before comparing, so "/events?x=1" matches the path
		// "/events". On a mismatch the method returns false without reading the body or replying.
		if (!(query < 0 ? uri : uri.substring(0, query)).equals(m_path)) {
			return false;
		}
		Map<String, String> params = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));
		String event = URLUtils.unescapeURL(params.get(EVENT));
		// A missing or unparsable processId becomes -1.
		int processId = Utils.intParam(params, PROCESS_ID, -1);
		// The reply goes out before the processor runs, so the poster never waits on or learns of
		// the processor's work. An unknown event name still gets 200 and is dropped.
		new Reply(200, "").send(socket);
		if (STARTED.equals(event)) {
			m_processor.applicationStarted(new ApplicationStartedEvent(processId, URLUtils.unescapeURL(params.get(EVENT_URL))));
		} else if (EXITED.equals(event)) {
			m_processor.applicationExited(new ApplicationExitedEvent(processId, Utils.intParam(params, EXIT_CODE, -1)));
		} else if (HEARTBEAT.equals(event)) {
			m_processor.applicationHeartbeat(new ApplicationHeartbeatEvent(processId));
		} else if (SUSPENDED.equals(event)) {
			m_processor.applicationSuspended(new ApplicationSuspendedEvent(processId));
		} else if (MESSAGE.equals(event)) {
			// A missing level defaults to 0, just as a missing exit code above defaults to -1.
			m_processor.applicationMessage(new ApplicationMessageEvent(processId, Utils.intParam(params, LEVEL, 0),
					URLUtils.unescapeURL(params.get(MESSAGE))));
		}
		return true;
	}
}

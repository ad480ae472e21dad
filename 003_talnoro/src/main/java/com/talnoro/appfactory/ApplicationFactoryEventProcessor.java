/*
 * A callback with one method per kind of application event. HTTPEventPOSTProcessor decodes each
 * posted form and calls the matching method once, after the HTTP reply has been sent.
 */
package com.talnoro.appfactory;

import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;

/**
 * Receives the events of an application that an application factory (an agent) started.
 */
public interface ApplicationFactoryEventProcessor {

	void applicationStarted(ApplicationStartedEvent event);

	void applicationHeartbeat(ApplicationHeartbeatEvent event);

	void applicationSuspended(ApplicationSuspendedEvent event);

	void applicationMessage(ApplicationMessageEvent event);

	void applicationExited(ApplicationExitedEvent event);
}

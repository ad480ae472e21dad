/*
 * Abstracts the transport that the HTTPS client uses: executing OkHttp requests, opening
 * server-sent event sources with a given TokenSupplier, and closing its resources.
 */
package com.talnoro.ghTester.project.automationserver;

import com.launchdarkly.eventsource.EventHandler;
import com.launchdarkly.eventsource.EventSource;

import java.io.IOException;
import java.net.URI;

import okhttp3.Request;
import okhttp3.Response;

public interface AutomationServerConnection {
    void close();

    Response execute(Request req) throws IOException;

    EventSource createEventSource(URI sseEndpoint, EventHandler handler, AutomationServerHttpsClient.TokenSupplier tokenSupplier);
}

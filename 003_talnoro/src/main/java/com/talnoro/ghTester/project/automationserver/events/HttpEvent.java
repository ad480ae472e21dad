package com.talnoro.ghTester.project.automationserver.events;

/**
 * A recorded HTTP exchange: the request and, once one came back, the response. Filled through its
 * setters by the JSON binder.
 */
public class HttpEvent {
    private HttpMessage request;
    private HttpMessage response;

    public HttpMessage getRequest() {
        return request;
    }

    public void setRequest(HttpMessage request) {
        this.request = request;
    }

    public HttpMessage getResponse() {
        return response;
    }

    public void setResponse(HttpMessage response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "HttpEvent [request=" + request + ", response=" + response + "]";
    }
}

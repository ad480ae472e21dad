package com.talnoro.ghTester.project.automationserver.events;

import java.util.Map;

/**
 * One HTTP message of a recorded exchange, as the server sends it in a recording event: the
 * request line or status, the headers and the body. Filled through its setters by the JSON
 * binder; unset fields stay null.
 */
public class HttpMessage {
    private String method;
    private String uri;
    private Integer statusCode;
    private Map<String, String> headers;
    private String body;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "HttpMessage [method=" + method + ", uri=" + uri + ", statusCode=" + statusCode + ", headers=" + headers
                + ", body=" + body + "]";
    }
}

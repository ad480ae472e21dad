/*
 * Declares the HTTP operations the rest of the code relies on, each taking the URL as a string
 * plus a map of extra headers. Failures can surface as IOException, VieHttpException or
 * ParseException. One delete overload takes a nested handler, which decides which status codes it
 * accepts and then processes the raw response. Errors from that handler are reported through the
 * nested ResponseHandlerException.
 */
package com.talnoro.ghTester.ant.vie;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.ParseException;

/**
 * Abstract representation of an HTTP client.
 *
 */
public interface HttpClient {
    void setCredentials(String credentials);

    String get(String url) throws IOException, VieHttpException, ParseException;

    String get(String url, Map<String, String> headers) throws IOException, VieHttpException, ParseException;

    /**
     * Unlike get, this returns the result as a File rather than a String.
     */
    File getRaw(String url, Map<String, String> headers) throws IOException, VieHttpException, ParseException;

    void delete(String url, Map<String, String> headers) throws IOException, VieHttpException, ParseException;
    /**
     * responseHandler is consulted through accepts with the status code and then handles the raw
     * HttpResponse. Failures inside handle surface as ResponseHandlerException.
     */
    void delete(final String url, final Map<String, String> headers, final HttpClientResponseHandler responseHandler) throws IOException, VieHttpException, ResponseHandlerException, ParseException;

    String post(String url, String data, Map<String, String> headers, ContentType contentType) throws IOException, VieHttpException, ParseException;
    /**
     * These overloads differ only in the body type and whether a ContentType is given.
     */
    String post(String url, String data, Map<String, String> headers) throws IOException, VieHttpException, ParseException;
    String post(String url, StreamedBody data, Map<String, String> headers) throws IOException, VieHttpException, ParseException;

    String put(String url, String data, Map<String, String> headers) throws IOException, VieHttpException, ParseException;

    /**
     * Implementations decide per status code whether they will process the response, and handle
     * receives the full HttpResponse.
     */
    interface HttpClientResponseHandler {
        boolean accepts(int statusCode);
        void handle(HttpResponse response) throws IOException, VieHttpException, ResponseHandlerException;
    }

    /**
     * Only wraps a cause; there is no constructor that takes a message alone.
     */
    class ResponseHandlerException extends Exception {

        public ResponseHandlerException(Throwable cause) {
            super(cause);
        }
    }
}

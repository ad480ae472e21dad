package com.talnoro.ghTester.resources.perfprofile.tivoli;

import com.talnoro.ghTester.resources.perfprofile.HttpClientException;

import java.io.IOException;

/**
 * Receives fully built URLs, query string included, from TivoliAPMExtractor. Both calls report a
 * non-success status as HttpClientException.
 */
public interface TivoliHttpClient {

    /**
     * Performs an HTTP GET
     * @param url the URL to call
     * @return the text of the result
     * @throws IOException
     * @throws HttpClientException if the return code of the call is not success
     */
    public String get(String url) throws IOException, HttpClientException;

    /**
     * Performs an HTTP DELETE on the given URL
     * @param url
     * @throws IOException
     * @throws HttpClientException if the return code of the call is not success
     */
    public void delete(String url) throws IOException, HttpClientException;
}

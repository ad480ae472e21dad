package com.talnoro.ghTester.project.techpreview;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;

public interface TechPreviewConnection {
	/**
	 * Execute the request and return the response
	 */
	CloseableHttpResponse execute(HttpUriRequest request) throws ClientProtocolException, IOException;
	
	/***
	 * Return any cookies matching the given predicate
	 */
	Stream<Cookie> getMatchingCookies(Predicate<Cookie> predicate);
	Optional<Cookie> getFirstMatchingCookie(Predicate<Cookie> predicate);

	/**
	 * Close this connection
	 */
	void close();
}

package com.talnoro.ghTester.runtime.logging.unifiedreport;

import java.io.IOException;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;

public class UnifiedReportService {
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final String COLON_DOUBLE_SLASH = "://";
	private static final String COLON = ":";

	private final String serverUrlBase;
	CloseableHttpClient httpClient;



	public UnifiedReportService(final String scheme, final String host,
			final int port, final boolean secure) {
		this.httpClient=HttpClients.createMinimal();
		this.serverUrlBase = new StringBuilder(String.valueOf(scheme)).append(COLON_DOUBLE_SLASH).
				append(host).append(COLON).append(port).toString();
	}

	/**
	 * The caller owns the returned response and the connection behind it, and should close it.
	 */
	public CloseableHttpResponse execute(final HttpUriRequest request) throws IOException {
		return this.httpClient.execute(request);
	}

	public String getServerUrlBase() {
		return this.serverUrlBase;
	}


}

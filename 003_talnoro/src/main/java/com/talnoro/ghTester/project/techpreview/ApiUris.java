/*
 * Resolves each server REST path once, when the class initialises, from the system property
 * tech.preview.<api>.uri, falling back to a built-in relative path. Each chosen value is logged.
 * Callers resolve these relative paths against the client's base URI.
 */
package com.talnoro.ghTester.project.techpreview;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class ApiUris {
	public static String COOKIE_REFRESH = getUri("cookieRefresh", "sso/login");
	public static String PROJECTS = getUri("projects", "rest/projects");
	public static String ACCESS_TOKEN = getUri("accessToken", "rest/tokens/access_token");
	public static String SECRET_TEMPLATE = getUri("secretTemplate", "rest/projects/{projectId}/secrets/{namespace}/value/?key={key}");
	
	private static String getUri(String api, String defaultUrl) {
		String propName = String.format("tech.preview.%s.uri", api);
		String ret = System.getProperty(propName, defaultUrl);
		Logger.getLogger(ApiUris.class.getName()).info(MessageFormat.format("{0}={1}", propName, ret));
		return ret;
	}
}

package com.talnoro.ssl;

/**
 * Something, such as a transport, that has SSL settings.
 */
public interface SslSettingsProvider {

	SslSettings getSslSettings();
}

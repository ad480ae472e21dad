package com.talnoro.oauth;

/**
 * What a new access token is obtained with.
 */
public interface RefreshTokenParameters {

	/**
	 * @return the refresh (offline) token
	 */
	String getRefreshToken();
}

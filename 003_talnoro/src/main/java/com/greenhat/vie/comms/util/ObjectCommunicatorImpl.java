package com.greenhat.vie.comms.util;

/**
 * The program's communication with the server; its callers use only the security token that
 * authorises each request.
 */
public class ObjectCommunicatorImpl {

	/** The access token sent with server requests on behalf of a project or an agent. */
	public static class SecurityToken {

		public final String securityToken;

		public SecurityToken(final String securityToken) {
			this.securityToken = securityToken;
		}

		/** @return the token's value, or null for no token */
		public static String getTokenValue(final SecurityToken token) {
			return token == null ? null : token.securityToken;
		}
	}
}

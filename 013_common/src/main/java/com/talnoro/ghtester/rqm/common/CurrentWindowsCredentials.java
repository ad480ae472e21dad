package com.talnoro.ghtester.rqm.common;

import java.security.Principal;

import org.apache.hc.client5.http.auth.BasicUserPrincipal;
import org.apache.hc.client5.http.auth.Credentials;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.platform.win32.Secur32Util;

/**
 * The credentials of the user logged in to Windows, for NTLM and Negotiate: the Windows scheme logs in with
 * the current logon session itself, so there is no password. Off Windows the principal is the Java user.
 */
public final class CurrentWindowsCredentials implements Credentials {

	public static final CurrentWindowsCredentials INSTANCE = new CurrentWindowsCredentials();

	private CurrentWindowsCredentials() {
	}

	@Override
	public Principal getUserPrincipal() {
		final String name = Platform.isWindows()
				? Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameSamCompatible)
				: System.getProperty("user.name");
		return new BasicUserPrincipal(name);
	}

	@Override
	public char[] getPassword() {
		return null;
	}
}

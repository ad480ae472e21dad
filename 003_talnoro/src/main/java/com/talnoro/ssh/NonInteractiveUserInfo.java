package com.talnoro.ssh;

import com.jcraft.jsch.UserInfo;

import java.util.logging.Logger;

/**
 * Answers an SSH logon's questions without asking anyone: the password and passphrase come from
 * {@link #getPassword()} and {@link #getPassphrase()}, and yes/no questions, such as whether to
 * trust a host key not seen before, are answered yes.
 */
public abstract class NonInteractiveUserInfo implements UserInfo {

	private boolean m_passwordOffered;

	/**
	 * The password is offered once, so that a wrong one is not tried again and again, until
	 * {@link #allowPasswordReuse()}.
	 */
	@Override
	public synchronized boolean promptPassword(String message) {
		if (getPassword() == null || m_passwordOffered) {
			return false;
		}
		m_passwordOffered = true;
		return true;
	}

	/**
	 * Lets the password be offered again, as after a logon it opened.
	 */
	public synchronized void allowPasswordReuse() {
		m_passwordOffered = false;
	}

	@Override
	public boolean promptPassphrase(String message) {
		return getPassphrase() != null;
	}

	@Override
	public boolean promptYesNo(String message) {
		return true;
	}

	@Override
	public void showMessage(String message) {
		Logger.getLogger(NonInteractiveUserInfo.class.getName()).info(message);
	}
}

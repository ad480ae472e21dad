/*
 * Wraps another UserInfo and passes each of its calls on to it, adding answers to
 * keyboard-interactive prompts so that servers which ask that way get the delegate's password.
 */
package com.talnoro.ssh;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.util.Arrays;

/**
 * Adds keyboard-interactive logon to a user info: every prompt is answered with its password.
 */
public class UserInfoWithKeyboardInteractive implements UserInfo, UIKeyboardInteractive {

	private final UserInfo m_delegate;

	public UserInfoWithKeyboardInteractive(UserInfo delegate) {
		m_delegate = delegate;
	}

	@Override
	public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
		String password = m_delegate.getPassword();
		// With no password, null is returned instead of an array, so the prompts go unanswered.
		if (password == null) {
			return null;
		}
		String[] answers = new String[prompt.length];
		// Every prompt gets the same password, whatever it asks; for example, two prompts give an
		// array holding two copies of it.
		Arrays.fill(answers, password);
		return answers;
	}

	@Override
	public String getPassphrase() {
		return m_delegate.getPassphrase();
	}

	@Override
	public String getPassword() {
		return m_delegate.getPassword();
	}

	@Override
	public boolean promptPassword(String message) {
		return m_delegate.promptPassword(message);
	}

	@Override
	public boolean promptPassphrase(String message) {
		return m_delegate.promptPassphrase(message);
	}

	@Override
	public boolean promptYesNo(String message) {
		return m_delegate.promptYesNo(message);
	}

	@Override
	public void showMessage(String message) {
		m_delegate.showMessage(message);
	}
}

package com.talnoro.ghTester.gui;

import com.talnoro.ssh.SSHCommands;

/**
 * Settings for running a command as another user: an enabled flag, the switch method, the identity
 * reference and a sudo flag.
 */
public class ExecutionUser {
	/**
	 * The basic methods of switching for a user
	 * e.g. "su user" or "su - user" or "user".
	 */
	public enum ExecutionUserMethod {

		/** su user */
		SU() {
			@Override
			public void appendCommands(final boolean sudo, final SSHCommands cmds, final String username, final String password, final String testCmd) {
				if (sudo) {
					// sudo su user - the sudo password
					cmds.addCommandPlusPassword("sudo su " + username, password);
				} else {
					cmds.addCommandPlusPassword("su " + username, password);
				}
				// The test command is added after the switch command in the same command list.
				cmds.addCommand(testCmd);
			}
		},

		/** su - user */
		SUDASH() {
			@Override
			public void appendCommands(final boolean sudo, final SSHCommands cmds, final String username, final String password, final String testCmd) {
				if (sudo) {
					cmds.addCommandPlusPassword("sudo su - " + username, password);
				} else {
					cmds.addCommandPlusPassword("su - " + username, password);
				}
				cmds.addCommand(testCmd);
			}
		},

		/** user */
		NONE() {
			@Override
			public void appendCommands(final boolean sudo, final SSHCommands cmds, final String username, final String password, final String testCmd) {
				// This method never switches user and ignores the username. The password is sent
				// only when sudo prefixes the command.
				if (sudo) {
					cmds.addCommandPlusPassword("sudo " + testCmd, password);
				} else {
					cmds.addCommand(testCmd);
				}
			}
		};


		/**
		 * Append the commands required (if any) to make this 'method' run as
		 * the 'username/password' for the command 'testCmd' plus the optional
		 * 'sudo' flag.
		 * 
		 * @param sudo		whether to sudo the command
		 * @param cmds		the entire commands to which the will be appended
		 * @param username	the username
		 * @param password	the password
		 * @param testCmd	the command to be run
		 */
		public abstract void appendCommands(final boolean sudo, final SSHCommands cmds, final String username, final String password, final String testCmd);
	}

	
	/**
	 * Defaults are disabled, SU, no identity and no sudo.
	 */
	private boolean m_isEnabled = false;
	private ExecutionUserMethod m_method = ExecutionUserMethod.SU;
	private ResourceReference m_identity = null;
	private boolean m_sudo = false;

	public boolean isEnabled() {
		return m_isEnabled;
	}

	public void setEnabled(final boolean isEnabled) {
		this.m_isEnabled = isEnabled;
	}

	public ExecutionUserMethod getMethod() {
		return m_method;
	}

	public void setMethod(final ExecutionUserMethod m_method) {
		// A null method falls back to SU, so getMethod never returns null.
		this.m_method = m_method != null ? m_method : ExecutionUserMethod.SU;
	}

	public ResourceReference getIdentity() {
		return m_identity;
	}

	public void setIdentity(final ResourceReference user) {
		this.m_identity = user;
	}

	public boolean isSudo() {
		return m_sudo;
	}

	public void setSudo(final boolean sudo) {
		m_sudo = sudo;
	}
	
}

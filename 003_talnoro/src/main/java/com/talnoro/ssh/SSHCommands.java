package com.talnoro.ssh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The commands run in one SSH session, in order. A command may be followed by a password that is
 * typed when the command asks for it, as su and sudo do.
 */
public class SSHCommands {

	/**
	 * A command and the password it asks for, or null.
	 */
	public static final class Command {
		private final String m_command;
		private final String m_password;

		Command(String command, String password) {
			m_command = command;
			m_password = password;
		}

		public String getCommand() {
			return m_command;
		}

		public String getPassword() {
			return m_password;
		}
	}

	private final List<Command> m_commands = new ArrayList<Command>();

	public void addCommand(String command) {
		m_commands.add(new Command(command, null));
	}

	public void addCommandPlusPassword(String command, String password) {
		m_commands.add(new Command(command, password == null ? "" : password));
	}

	public List<Command> getCommands() {
		return Collections.unmodifiableList(m_commands);
	}
}

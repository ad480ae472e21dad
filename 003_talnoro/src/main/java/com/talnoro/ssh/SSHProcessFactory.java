/*
 * Logs on over SSH with JSch and wraps one exec channel in a Process. createStandaloneProcess
 * builds the session from the connection parameters, executes the first command and types the
 * remaining commands and passwords into it. SSHProcess then hands out the channel's streams, and
 * it disconnects the session when waitFor sees the channel closed or when destroy is called.
 */
package com.talnoro.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Runs commands on another machine over SSH as a local {@link Process}.
 */
public final class SSHProcessFactory {

	private SSHProcessFactory() {
	}

	/**
	 * Logs on and runs the commands: the first one is executed, and the ones after it are typed
	 * into it, as into the shell that su opens. A command's password is typed just after it. The
	 * session ends when the process does.
	 */
	public static Process createStandaloneProcess(SSHConnectionParameters parameters, SSHCommands commands)
			throws JSchException, IOException {
		List<SSHCommands.Command> list = commands.getCommands();
		// An empty list is refused before any connection is made, since the first command is the
		// one that is executed.
		if (list.isEmpty()) {
			throw new IllegalArgumentException("No command to run");
		}
		JSch jsch = new JSch();
		if (parameters.getPrivateKey() != null) {
			String passphrase = parameters.getPassphrase();
			// The key is passed as bytes with no public key, and a missing name falls back to
			// "key".
			jsch.addIdentity(parameters.getPrivateKeyName() == null ? "key" : parameters.getPrivateKeyName(),
					parameters.getPrivateKey(), null,
					passphrase == null ? null : passphrase.getBytes(StandardCharsets.UTF_8));
		}
		Session session = jsch.getSession(parameters.getUser(), parameters.getHost(), parameters.getPort());
		if (parameters.getPassword() != null) {
			session.setPassword(parameters.getPassword());
		}
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
		try {
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			// Input is typed only when there is a second command or the first one carries a
			// password; a single command without a password runs with no terminal, and nothing is
			// written to it.
			boolean typed = list.size() > 1 || list.get(0).getPassword() != null;
			channel.setCommand(list.get(0).getCommand());
			// su and sudo read passwords from a terminal only
			channel.setPty(typed);
			InputStream out = channel.getInputStream();
			InputStream err = channel.getErrStream();
			OutputStream in = channel.getOutputStream();
			channel.connect();
			if (typed) {
				StringBuilder input = new StringBuilder();
				// The first command is never typed, only its password. For example, [su -,
				// password "pw"] then [whoami] gives "pw\nwhoami\nexit\n".
				for (int i = 0; i < list.size(); i++) {
					SSHCommands.Command c = list.get(i);
					if (i > 0) {
						input.append(c.getCommand()).append('\n');
					}
					if (c.getPassword() != null) {
						input.append(c.getPassword()).append('\n');
					}
				}
				// The exit ends the shell that the first command opened, so that the channel
				// closes and waitFor can return.
				if (list.size() > 1) {
					input.append("exit\n");
				}
				in.write(input.toString().getBytes(StandardCharsets.UTF_8));
				in.flush();
			}
			return new SSHProcess(session, channel, in, out, err);
		} catch (JSchException | IOException | RuntimeException e) {
			// The session is disconnected here because, when building the process fails, no
			// SSHProcess exists to disconnect it later.
			session.disconnect();
			throw e;
		}
	}

	private static final class SSHProcess extends Process {
		private final Session m_session;
		private final ChannelExec m_channel;
		private final OutputStream m_in;
		private final InputStream m_out;
		private final InputStream m_err;

		SSHProcess(Session session, ChannelExec channel, OutputStream in, InputStream out, InputStream err) {
			m_session = session;
			m_channel = channel;
			m_in = in;
			m_out = out;
			m_err = err;
		}

		@Override
		public OutputStream getOutputStream() {
			return m_in;
		}

		@Override
		public InputStream getInputStream() {
			return m_out;
		}

		@Override
		public InputStream getErrorStream() {
			return m_err;
		}

		@Override
		public int waitFor() throws InterruptedException {
			// Polls every 50 ms until the channel closes; the session is disconnected only after
			// the exit status has been read.
			while (!m_channel.isClosed()) {
				Thread.sleep(50);
			}
			int status = m_channel.getExitStatus();
			m_session.disconnect();
			return status;
		}

		@Override
		public int exitValue() {
			if (!m_channel.isClosed()) {
				throw new IllegalThreadStateException("The remote command is still running");
			}
			return m_channel.getExitStatus();
		}

		@Override
		public void destroy() {
			m_channel.disconnect();
			m_session.disconnect();
		}
	}
}

/*
 * Applies the workspace Git preferences to JGit fetch, push, pull and ls-remote commands before
 * they are called. Each overload checks the preferences in the same order: SSH, then stored
 * credentials, then a specific remote name. It returns the same command so the call can be
 * chained. SSH goes through one shared transport callback, which installs a JSch session factory
 * that takes the password, private key path and passphrase from the preferences. The remote-name
 * step runs last, so it replaces any remote set earlier.
 */
package com.talnoro.ghTester.utils.scm;

import com.talnoro.ghTester.gui.workspace.preferences.JGitSettingsPreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.ssh.jsch.JschConfigSessionFactory;
import org.eclipse.jgit.transport.ssh.jsch.OpenSshConfig;
import org.eclipse.jgit.util.FS;

public final class JGitCommandUpdater {
	public static FetchCommand updateCommand(FetchCommand command) {
		if (JGitSettingsPreferences.useSsh()) {
			// The callback acts only on SSH transports, so setting it is harmless when the remote
			// uses another protocol.
			command.setTransportConfigCallback(transportConfigCallback);
		}
		
		if(JGitSettingsPreferences.useCredential()) {
			command.setCredentialsProvider(JGitSettingsPreferences.getCredentialsProvider());
		}
		if (JGitSettingsPreferences.useSpecificRemoteName()) {
			command.setRemote(JGitSettingsPreferences.getSpecificRemoteName());
		}
		return command;
	}
	
	public static PushCommand updateCommand(PushCommand command) {
		if (JGitSettingsPreferences.useSsh()) {
			command.setTransportConfigCallback(transportConfigCallback);
		}
		if(JGitSettingsPreferences.useCredential()) {
			command.setCredentialsProvider(JGitSettingsPreferences.getCredentialsProvider());
		}
		if (JGitSettingsPreferences.useSpecificRemoteName()) {
			command.setRemote(JGitSettingsPreferences.getSpecificRemoteName());
		}
		return command;
	}
	
	public static PullCommand updateCommand(PullCommand command) {
		if (JGitSettingsPreferences.useSsh()) {
			command.setTransportConfigCallback(transportConfigCallback);
		}
		if(JGitSettingsPreferences.useCredential()) {
			command.setCredentialsProvider(JGitSettingsPreferences.getCredentialsProvider());
		}
		if (JGitSettingsPreferences.useSpecificRemoteName()) {
			command.setRemote(JGitSettingsPreferences.getSpecificRemoteName());
		}
		return command;
	}
	
	public static LsRemoteCommand updateCommand(LsRemoteCommand command) {
		if (JGitSettingsPreferences.useSsh()) {
			command.setTransportConfigCallback(transportConfigCallback);
		}
		if(JGitSettingsPreferences.useCredential()) {
			// The origin URL is read from the repository config and rebuilt with no user info.
			// Scheme, host, port, path, query and fragment are kept and only a user@ part before
			// the host is dropped, so the login comes solely from the credentials provider.
			String origin = command.getRepository().getConfig().getString("remote", "origin", "url");
			if (origin != null) {
				try {
					URI originURI = new URI(origin);	
					origin = new URI(originURI.getScheme(),null/*userInfo*/,originURI.getHost(),originURI.getPort(),originURI.getPath(),originURI.getQuery(),originURI.getFragment()).toString();
				} catch (URISyntaxException uriException) {
					 // A malformed origin URL surfaces here as an unchecked exception, before the
					 // command is ever run.
					 throw new RuntimeException(MessageFormat.format(GHMessages.GITRemoteURI_Error, uriException.getMessage()));
				}
				command.setRemote(origin);	
			}
			command.setCredentialsProvider(JGitSettingsPreferences.getCredentialsProvider());
		}
		// When a specific remote name is configured, it replaces the origin URL set just above.
		if (JGitSettingsPreferences.useSpecificRemoteName()) {
			command.setRemote(JGitSettingsPreferences.getSpecificRemoteName());
		}
		return command;
	}
	
	/**
	 * One static factory is shared by every SSH transport. configure reads the password for each
	 * session and leaves the session's password unset when the preference is null or empty.
	 */
	private static final SshSessionFactory sshSessionFactory = new JschConfigSessionFactory() {
	    @Override
	    protected void configure(OpenSshConfig.Host hc, Session session) {
	    	String password = JGitSettingsPreferences.getPassword();
	    	
	    	if (password != null && !password.isEmpty()) {
	    		session.setPassword(password);
	    	}
	    }

	    @Override
	    protected JSch createDefaultJSch(FS fs) throws JSchException {
	      // Starts from the default JSch setup and adds the configured private key as an extra
	      // identity. The passphrase is passed only when it is non-empty; otherwise the key is
	      // added without one.
	      JSch defaultJSch = super.createDefaultJSch(fs);
	      String pathToPrivateKey = JGitSettingsPreferences.getPathToPrivateKey();
	      String passphrase = JGitSettingsPreferences.getPassphrase();

	      if (pathToPrivateKey != null && !pathToPrivateKey.isEmpty()) {
	    	  if(passphrase != null && !passphrase.isEmpty()) {
	    		  defaultJSch.addIdentity(pathToPrivateKey, passphrase);
	    	  } else {	        		
	    		  defaultJSch.addIdentity(pathToPrivateKey);
	    	  }
	      }
	      return defaultJSch;
	    }
	  };
	  
	private static final TransportConfigCallback transportConfigCallback = new TransportConfigCallback() {
		@Override
		public void configure(Transport transport) {
			// Non-SSH transports keep their default setup and get credentials only from the
			// credentials provider.
			if (transport instanceof SshTransport) {
				SshTransport sshTransport = (SshTransport)transport;
				sshTransport.setSshSessionFactory(sshSessionFactory);
			}
		}
	};
}

package com.talnoro.ghTester.utils.scm;

import com.talnoro.ghTester.gui.scm.IJGitAbstractActionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;

public final class JGitRemoteAccessible {
	
	private static List<IJGitAbstractActionListener> abstractGitActionListenerList = new ArrayList<IJGitAbstractActionListener>();
	
	/**
	 * Check if the remote is accessible
	 * 
	 * @param git the repository
	 * @return true if the remote is accessible
	 */
	public static boolean isRemoteAccessible(Git git) {
		// The result is kept in a static field shared by all callers; the latest check decides
		// isRemoteAccessible() and the message.
		remoteAccessibleException = null;
		try {
			JGitCommandUpdater.updateCommand(git.lsRemote()).call();
		} catch (Exception exception) {
			remoteAccessibleException = exception;				
		}
		
		// Listeners are re-enabled whatever the outcome of the check.
		for (IJGitAbstractActionListener abstractGitActionListener : abstractGitActionListenerList) {
			abstractGitActionListener.updateEnabled(true);
		}
		
		if (remoteAccessibleException == null) {
			return true;
		}
		return false;
	}

	/**
	 * Null when the last check succeeded or no check has run.
	 */
	public static String getRemoteAccessibleMessage() {
		return (remoteAccessibleException != null) ? remoteAccessibleException.getLocalizedMessage () : null;
	}
	
	/**
	 * @return true if the remote is accessible from the last isRemoteAccessible call
	 */
	public static boolean isRemoteAccessible() {
		if (remoteAccessibleException == null) {
			return true;
		}
		return false;
	}

	public static Exception remoteAccessibleException = null;



	public static void addListener(IJGitAbstractActionListener abstractGitActionListener) {
		abstractGitActionListenerList.add(abstractGitActionListener);
	}
}

/*
 * Holds one process-wide index lock and one cached Git instance, which is reused while the working
 * directory stays the same.
 */
package com.talnoro.ghTester.utils.scm;

import java.io.File;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jgit.api.Git;

public final class JGitUtil {
	
	/**
	 * A single permit, so only one holder at a time; lockIndex blocks until the lock is free.
	 */
	protected static Semaphore indexLock = new Semaphore(1);
	
	private JGitUtil() {
		// not called
	}

	/**
	 * Must call releaseLockIndex in the finally clause
	 */
	public static void lockIndex() throws InterruptedException {
		indexLock.acquire();
	}
	
	public static void releaseLockIndex() {
		// Releasing only when no permit is left keeps the count at one or below, so an extra
		// release cannot let two holders in.
		if (indexLock.availablePermits() == 0) {
			indexLock.release();
		}
	}
	
	
	
	private static Git bufferedGit = null;
	
	public static synchronized Git createGitInstance(File work, File gitDir) {
		try {
			
			// close only if the working directory changes
			if (bufferedGit != null) {
				File prev = bufferedGit.getRepository().getWorkTree();
				// A cached repository with a different work tree is closed and replaced. A null
				// work tree keeps the cached instance, and a changed gitDir alone never replaces
				// it.
				if (prev != null && !prev.equals(work)) {
					bufferedGit.close();
					bufferedGit = null;
				}
			}
			if (bufferedGit == null) {
				bufferedGit =  (gitDir == null) ? Git.init().setDirectory(work).call() : Git.init().setDirectory(work).setGitDir(gitDir).call();
			}
			return bufferedGit;
		} catch (Throwable e) {
			Logger.getLogger(JGitUtil.class.getName()).log(Level.WARNING, e.getMessage(), e );
			return null;
		}
	}
}

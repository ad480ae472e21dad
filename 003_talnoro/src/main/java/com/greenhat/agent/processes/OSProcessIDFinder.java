package com.greenhat.agent.processes;

/** Finds the operating system's id of this process. */
public final class OSProcessIDFinder {

	private OSProcessIDFinder() {
	}

	/** @return this process's id, or null where the platform does not give it */
	public static String getPID() {
		try {
			return String.valueOf(ProcessHandle.current().pid());
		} catch (final UnsupportedOperationException e) {
			return null;
		}
	}
}

package com.talnoro.eclipse.ui;

/** Told when the workbench has ended, with the code the application exits with. */
public interface LifeCycleEventListener {

	void onExit(Object eventSource, int exitCode);
}

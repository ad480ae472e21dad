package com.talnoro.eclipse.ui;

/** Told when the workbench is about to shut down, and may veto it. */
public interface IWorkbenchListener {

	/** @return false to keep the workbench running */
	boolean preShutdown(IWorkbench workbench);

	void postShutdown(IWorkbench workbench);
}

package com.talnoro.eclipse.ui;

import com.talnoro.eclipse.ui.application.IWorkbenchPersistanceManager;

/** The running workbench: its window, its perspectives and where it stores its layouts. */
public interface IWorkbench {

	/** @return the window, or null when none is open */
	IWorkbenchWindow getActiveWorkbenchWindow();

	IPerspectiveRegistry getPerspectiveRegistry();

	/** @return where layouts and view states are stored, or null for nowhere */
	IWorkbenchPersistanceManager getPersistanceManager();

	void addWorkbenchListener(IWorkbenchListener listener);

	void removeWorkbenchListener(IWorkbenchListener listener);

	/** Told once the workbench has ended, with the code the application exits with. */
	void addLifeCycleEventListener(LifeCycleEventListener listener);

	/** Opens the window; on the event thread. The workbench ends when its window closes. */
	void run();
}

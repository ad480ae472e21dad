package com.talnoro.eclipse.ui;

import com.talnoro.eclipse.ui.application.WorkbenchAdvisor;
import com.talnoro.eclipse.ui.internal.Workbench;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

/** Where the program makes its workbench, and finds it again. */
public final class PlatformUI {

	private static volatile Workbench s_workbench;

	private PlatformUI() {
	}

	/** Makes the workbench that the advisor drives; {@link IWorkbench#run()} opens it. */
	public static IWorkbench createWorkbench(final WorkbenchAdvisor advisor) {
		s_workbench = new Workbench(advisor);
		return s_workbench;
	}

	/** @return the workbench, or null before it is made */
	public static IWorkbench getWorkbench() {
		return s_workbench;
	}

	/** @return whether the workbench's window is open */
	public static boolean isWorkbenchRunning() {
		final Workbench workbench = s_workbench;
		return workbench != null && workbench.isRunning();
	}

	/** Sets the look and feel of the platform that the program runs on; on the event thread. */
	public static void initialiseLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (final Exception e) {
			Logger.getLogger(PlatformUI.class.getName()).log(Level.WARNING, "Cannot set the look and feel", e); //$NON-NLS-1$
		}
	}
}

package com.talnoro.eclipse.ui;

/** Told as the parts of a page open, show, activate, hide and close. */
public interface IPartListener {

	void partActivated(IWorkbenchPartReference partRef);

	void partBroughtToTop(IWorkbenchPartReference partRef);

	void partClosed(IWorkbenchPartReference partRef);

	void partDeactivated(IWorkbenchPartReference partRef);

	void partOpened(IWorkbenchPartReference partRef);

	void partHidden(IWorkbenchPartReference partRef);

	void partVisible(IWorkbenchPartReference partRef);

	void partInputChanged(IWorkbenchPartReference partRef);
}

package com.talnoro.eclipse.ui;

/** Told when a page switches to a perspective, or when its perspective changes. */
public interface IPerspectiveListener {

	void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective);

	/** @param changeId what changed, such as a view shown or hidden */
	void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId);
}

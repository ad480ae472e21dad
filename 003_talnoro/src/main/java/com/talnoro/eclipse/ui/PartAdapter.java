/*
 * Gives an empty body to each method of the part listener interface, so a subclass overrides only
 * the events it cares about, such as activation or closing, and inherits no-ops for all the
 * others.
 */
package com.talnoro.eclipse.ui;

/** A part listener that does nothing, for listeners that want only some of the events. */
public class PartAdapter implements IPartListener {

	@Override
	public void partActivated(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(final IWorkbenchPartReference partRef) {
	}
}

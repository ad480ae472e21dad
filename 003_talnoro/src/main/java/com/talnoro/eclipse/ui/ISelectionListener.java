package com.talnoro.eclipse.ui;

import org.eclipse.jface.viewers.ISelection;

/** Told when the selection of a part changes. */
public interface ISelectionListener {

	void selectionChanged(IWorkbenchPart part, ISelection selection);
}

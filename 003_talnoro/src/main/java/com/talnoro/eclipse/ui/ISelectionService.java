package com.talnoro.eclipse.ui;

/** Tells its listeners when the selection of a part of the window changes. */
public interface ISelectionService {

	void addSelectionListener(ISelectionListener listener);

	void removeSelectionListener(ISelectionListener listener);
}

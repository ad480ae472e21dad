package com.talnoro.eclipse.ui;

/** Told whether any editor of a page has unsaved changes, each time that may have changed. */
public interface DirtyStateListener {

	void isDirty(boolean isDirty);
}

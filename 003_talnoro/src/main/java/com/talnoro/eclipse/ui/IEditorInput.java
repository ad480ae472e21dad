package com.talnoro.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;

/** What an editor edits; two equal inputs are edited in the same editor. */
public interface IEditorInput extends IAdaptable {

	String getName();
}

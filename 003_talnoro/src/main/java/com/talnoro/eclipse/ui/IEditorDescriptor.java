package com.talnoro.eclipse.ui;

/** The kind of an editor. */
public interface IEditorDescriptor {

	/** @return the editor's ID: the resource type it edits, or the ID it was opened with */
	String getId();
}

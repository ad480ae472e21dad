package com.talnoro.eclipse.ui;

/** A part of a page as its listeners see it. */
public interface IWorkbenchPartReference {

	/** @return the view's ID, or the editor's ID (its resource type) */
	String getId();

	/** @return the name that the part's tab shows */
	String getPartName();

	IWorkbenchPart getPart();
}

package com.talnoro.eclipse.ui;

/** The site of an editor. */
public interface IEditorSite extends IWorkbenchPartSite {

	IEditorDescriptor getEditorDescriptor();
}

package com.talnoro.eclipse.ui;

/** The site of a view. */
public interface IViewSite extends IWorkbenchPartSite {

	String getId();
}

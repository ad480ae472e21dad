package com.talnoro.eclipse.ui;

/** A view of a perspective. */
public interface IViewPart extends IWorkbenchPart {

	/** Called once, before the part control is created. */
	void init(IViewSite site);

	@Override
	IViewSite getViewSite();
}

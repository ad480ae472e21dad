package com.talnoro.eclipse.ui;

import org.eclipse.jface.viewers.ISelectionProvider;

/** Where a part sits: its page, its action bars and its selection provider. */
public interface IWorkbenchPartSite {

	IWorkbenchPage getPage();

	IActionBars getActionBars();

	/** @return the provider the part set, or null */
	ISelectionProvider getSelectionProvider();

	/** The page's selection listeners are told of the provider's selections. */
	void setSelectionProvider(ISelectionProvider provider);
}

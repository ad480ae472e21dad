package com.talnoro.eclipse.ui;

/** Lays out the views of a perspective; named by the class attribute of a perspective contribution. */
public interface IPerspectiveFactory {

	void createInitialLayout(IPageLayout layout);
}

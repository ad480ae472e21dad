package com.talnoro.eclipse.ui;

import com.talnoro.config.Config;

import javax.swing.JPanel;

/** A view or an editor of a page. */
public interface IWorkbenchPart {

	IWorkbenchPartSite getViewSite();

	/** Fills the panel that the page gives the part. */
	void createPartControl(JPanel panel);

	void dispose();

	void saveState(Config config);

	void restoreState(Config config);
}

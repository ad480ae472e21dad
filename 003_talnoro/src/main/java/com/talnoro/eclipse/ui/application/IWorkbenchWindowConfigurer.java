package com.talnoro.eclipse.ui.application;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;

/** What the window advisor is given to configure its window. */
public interface IWorkbenchWindowConfigurer {

	IWorkbenchWindow getWindow();

	void setTitle(String title);

	void setShowMenuBar(boolean show);

	void setShowToolBar(boolean show);

	void setShowPerspectiveBar(boolean show);

	void setShowStatusLine(boolean show);

	/** The window's icon. */
	void setImageDescriptor(ImageDescriptor image);
}

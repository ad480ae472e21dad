package com.talnoro.eclipse.ui.application;

import com.talnoro.eclipse.ui.IWorkbench;

/** What the workbench advisor is given to configure the workbench. */
public interface IWorkbenchConfigurer {

	IWorkbench getWorkbench();
}

package com.talnoro.eclipse.ui.application;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Where the workbench stores its layouts and view states, one named stream each. */
public interface IWorkbenchPersistanceManager {

	/** The folder name under the root that the layouts go into. */
	String DEFAULT_ROOT_DIRECTORY = "layout"; //$NON-NLS-1$

	OutputStream getOutputStream(String name) throws IOException;

	boolean dataExists(String name);

	/** @return the stream of what was stored under that name */
	InputStream getInputStream(String name) throws IOException;
}

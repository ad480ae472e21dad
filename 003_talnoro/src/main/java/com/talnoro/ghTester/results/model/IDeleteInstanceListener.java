package com.talnoro.ghTester.results.model;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Told before and after each execution instance is deleted from the results database.
 */
public interface IDeleteInstanceListener {

	void preDelete(Object instanceId, IProgressMonitor monitor) throws IOException;

	void postDelete(Object instanceId, IProgressMonitor monitor) throws IOException;
}
